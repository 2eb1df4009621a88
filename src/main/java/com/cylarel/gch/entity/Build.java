/*
 * Serializable building record with address, code, id and name.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

public class Build implements Serializable {
    private static final long serialVersionUID = 1L;


    public String address;
    public String code;
    public String id;
    public String name;
}
