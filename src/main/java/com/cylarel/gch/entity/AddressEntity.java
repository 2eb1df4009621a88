/*
 * Gson-mapped response holding an error code, a status and a list of Address items.
 */
package com.cylarel.gch.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressEntity implements Serializable {
    public static final long serialVersionUID = 240024038459276255L;

    public String errorCode;
    public  String status;
    public ArrayList<Address> items;


    /**
     * Returns null when Gson throws JsonParseException, printing the stack trace, and also when
     * Gson itself yields null for null or empty input.
     */
    public static AddressEntity constructFromJson(String json) {
        Gson gs = new Gson();
        AddressEntity bean = null;
        try {
            bean = gs.fromJson(json, AddressEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return bean;
    }

}
