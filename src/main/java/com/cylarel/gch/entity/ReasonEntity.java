/*
 * Parses a reason-list reply into a code and a Data block whose reasons and codes lists share the
 * Reason element type; constructFromJson yields null when the JSON fails to parse.
 */
package com.cylarel.gch.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class ReasonEntity implements Serializable {

    public static final long serialVersionUID = 240024038459276255L;

    public String code;

    public Data data;

    /**
     * 从JSON解析原因列表，解析失败返回null
     */
    public static ReasonEntity constructFromJson(String entityJson) {

        // define the conversion
        Gson gson = new Gson();
        ReasonEntity dto = null;

        // parse
        try {
            dto = gson.fromJson(entityJson, ReasonEntity.class);

        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return dto;
    }

    /**
     * One entry used by both lists; Gson fills only the keys present in the JSON, leaving the
     * other fields null.
     */
    public class Reason {
        public String code;
        public String reason;
        public String label;
        public String select;
    }

    public class Data {
        public ArrayList<Reason> reasons;
        public ArrayList<Reason> codes;
    }


}
