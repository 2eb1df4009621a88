/*
 * Serializable holder for an address picked on a map, with its latitude and longitude kept as
 * text, so it can be passed between screens as a Serializable extra.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

/**
 * 地图上选的地址，经度纬度为文字
 */
public class Address2 implements Serializable {
    /**
     * Free-text address; the accessors do no parsing or checks, so any of the three strings may be
     * null or empty.
     */
    private String address;
    /** 纬度 */
    private String address_lt;
    /** 经度 */
    private String address_lg;

    public String getAddress() {
        return address;
    }

    public String getAddress_lt() {
        return address_lt;
    }

    public String getAddress_lg() {
        return address_lg;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_lt(String address_lt) {
        this.address_lt = address_lt;
    }

    public void setAddress_lg(String address_lg) {
        this.address_lg = address_lg;
    }
}
