/*
 * Gson-mapped banner response: code and message at the top, and the banner list nested under data.
 */
package com.cylarel.gch.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerEntity implements Serializable {
    private static final long serialVersionUID = 240024038459276255L;

    public String code;
    public Data data;
    public String message;

    /**
     * Returns null when parsing fails with JsonParseException, which is only printed, so callers
     * must null-check.
     */
    public static BannerEntity constructFromJson(String json) {
        Gson gs = new Gson();
        BannerEntity bean = null;
        try {
            bean = gs.fromJson(json, BannerEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Mirrors the JSON "data" object; its only field is the banner list.
     */
    public class Data {
        public ArrayList<Banner> banners;
    }

    /**
     * Static and Serializable, so Goods and Project reuse it for their image lists.
     */
    public static class Banner implements Serializable {
        public String image;
        public String url;
        public String title;
        public String id;
    }

}
