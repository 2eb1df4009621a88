/*
 * Gson-mapped response whose data object holds a list of Build records.
 */
package com.cylarel.gch.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildEntity implements Serializable {
    private static final long serialVersionUID = 240024038459276255L;

    public String errorCode;
    public Data data;
    public String code;


    /**
     * Parse errors of type JsonParseException are printed and turned into a null result; other
     * runtime exceptions propagate.
     */
    public static BuildEntity constructFromJson(String json) {
        Gson gs = new Gson();
        BuildEntity bean = null;
        try {
            bean = gs.fromJson(json, BuildEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Matches the JSON "data" object; buildings stays null if the key is absent.
     */
    public class Data {
        public ArrayList<Build> buildings;
    }

}
