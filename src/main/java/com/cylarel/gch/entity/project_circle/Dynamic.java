/*
 * Serializable circle post with author, text, images, link or location attachments, star and
 * favourite state, and comment lists. Gson fills the image list from either an images or an imagez
 * key, so both reply shapes land in the same field. The circle is given both as a name and as a
 * full Circle object.
 */
package com.cylarel.gch.entity.project_circle;

import com.cylarel.gch.entity.connection.Friend;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @function 动态
 */
public class Dynamic implements Serializable {

    public String id;
    public String content;
    public String[] url;
    public String[] tagz;

    public DynamicUser user;
    public String createdTime;
    public String createdTimeFormat;
    public int comments;           // 这里的评论，有别于evaluate,这里的是主动评论
    @SerializedName(value = "images", alternate = "imagez") // the tweet replies carry the list as imagez
    public List<ImageBean> images;
    public String image;           // 服务自动加上image

    public boolean favorited;      // 是否收藏
    public boolean stared;
    public int stars;

    public String circleName;
    public boolean isLink;
    public DynamicLink link;
    public Circle circle;

    public DynamicLocation location; // 位置信息

    public List<DynamicCommentz> commentz;
    public String hot;
    public List<DynamicCommentz> hotCommentz; // 热(合并)评评论--显示三组
    /**
     * Holds Friend records here, whereas DynamicNew keeps its star users as DynamicUser.
     */
    public List<Friend> starz;      // 星星用户

    public String recommend;
    public String pin;
    public String entityId; // is resourceId
}
