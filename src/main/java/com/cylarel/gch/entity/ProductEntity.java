/*
 * Gson-mapped goods response: data holds a list of Project objects and a Pager.
 */
package com.cylarel.gch.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductEntity implements Serializable {
    private static final long serialVersionUID = 240024038459276255L;

    public String errorCode;
    public Data data;
    public String code;


    /**
     * Gives null on JsonParseException, whose stack trace is printed, so a null return means
     * parsing failed or the input was empty.
     */
    public static ProductEntity constructFromJson(String json) {
        Gson gs = new Gson();
        ProductEntity bean = null;
        try {
            bean = gs.fromJson(json, ProductEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The goods key is mapped to Project objects, not to Goods.
     */
    public class Data {
        public ArrayList<Project> goods;
        public Pager pager;
    }

    /**
     * counts is an int, while currentPage and pageSize stay strings as delivered.
     */
    public class Pager {
        public int counts;
        public String currentPage;
        public String pageSize;

    }

}
