/*
 * Serializable circle post used as a multi-type list row, a variant of Dynamic that also carries a
 * circle id, deleted and hidden flags and a share link. It reads its image list only from imagez,
 * keeps an image count in images, and lists star users as DynamicUser.
 */
package com.cylarel.gch.entity.project_circle;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class DynamicNew implements Serializable, MultiItemEntity {

    public String id;
    public String content;
    public String[] url;
    public String[] tagz;

    public DynamicUser user;
    public String createdTime;
    public String createdTimeFormat;
    public int comments;
    public List<ImageBean> imagez;
    public String image;            // 服务自动加上image
    public List<DynamicCommentz> commentz;
    public int stars;
    public boolean favorited;       // 是否喜爱
    public boolean stared;          // 是否点赞
    public List<DynamicUser> starz;

    public String recommend;
    public String hot;
    public String pin;
    public int images;

    public String circleId;        // 圈子
    public String circleName;      // 圈子
    public Circle circle;          //圈子对象

    public boolean isLink;
    public DynamicLink link;
    public String entityId;

    public boolean deleted;
    public boolean hiddened;
    public String shareUrl;

    public DynamicLocation location;

    public List<DynamicCommentz> hotCommentz; // 热(合并)评评论--显示三组

    public DynamicNew() {
    }

    /**
     * Starts at 2 and has no setter, so every row takes that layout unless a caller assigns this
     * public field.
     */
    public int itemType = 2;

    @Override
    public int getItemType() {
        return itemType;
    }
}
