/*
 * Serializable banner record: title, image, an optional web url, a channel code and the id of the
 * entity it points to. BannerType pairs channel names with the codes stored in channel; NEWS is
 * "P".
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

/**
 * 轮播图：有 url 时打开网页，否则按 channel 打开 entityId 指向的头条(P)或动态(T)
 */
public class BannersEntity implements Serializable {

    /**
     * 轮播图频道
     */
    public enum BannerType {
        /** 头条 */
        NEWS("P");

        /**
         * The short code compared against channel; the enum name itself is not what channel
         * stores.
         */
        private final String code;

        BannerType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private String id;
    private String title;
    private String image;
    private String url;
    private String channel;
    /**
     * Public with no accessor, unlike the other fields, so callers read and write it directly.
     */
    public String entityId;

    /**
     * id has no setter here; it gets its value only when the object is filled from data, for
     * example by a JSON parser.
     */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
