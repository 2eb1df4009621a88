/*
 * Maps certification category code strings to constants; parse needs an exact match and returns
 * IDENTITY for any unknown or null string.
 */
package com.cylarel.gch.adapter.certificate;

enum Which {
    IDENTITY("identity"),
    COMPANY("buildingCompany"),
    CAREER("career"),
    LEADER("leader"),
    WORKER("worker"),
    PRODUCE("produceCompany"),
    RENT("rentcompany");

    final String code;

    Which(String code) {
        this.code = code;
    }

    public static Which parse(String s) {
        for (Which which : values()) {
            if (which.code.equals(s)) {
                return which;
            }
        }

        return IDENTITY;
    }
}
