/*
 * Serializable comment or reply used as a multi-type list row, covering the commenter, the
 * replied-to comment, the resource it belongs to, star state and section header fields. getType
 * turns the string code in type into a numeric resourceType and caches it there. While that cached
 * value is non-zero, later changes to type are not picked up.
 */
package com.cylarel.gch.entity.project_circle;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * @function 动态评论
 */
public class DynamicCommentz implements Serializable, MultiItemEntity {
    public String id;
    public String type;
    public boolean hiddened;
    public String createdTime;
    public String createdTimeFormat;
    public String commentId;
    public int resourceType;     // 由 type 推出，见 getType()
    public String content;
    public DynamicUser user;     // 回复的人
    public int atid;           // 被回复的ID
    public String atContent;       // 被回复
    public boolean atHiddened;     // 被回复的评论已隐藏
    public boolean atDeleted;      // 被回复的评论已删除

    public boolean resourceResourceDeleted;
    public boolean resourceResourceHiddened;
    public boolean resourceDeleted;
    public boolean resourceHiddened;
    public String circleId;
    public String circleName;
    public String resourceId;
    public String resourceCommentId;
    public String resourceContent;

    /* 星 */
    public int stars;
    public boolean stared;

    public int starLevel; // 被评论人的星级

    public DynamicUser at;       // 被评论的人
    public int orderFlag;

    public String headerTitle;
    public int titleType;

    /**
     * Defaults to 2 and is what getItemType returns; setItemType changes the layout chosen for
     * this row.
     */
    public int itemType = 2;

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }


    public DynamicCommentz() {
    }

    public String recordName;



    /**
     * Maps type to a number from 1 to 8, for example type "RC" yields 6 and "S" yields 7. An
     * unknown or null type leaves resourceType at 0, so the lookup is retried on each call. A
     * non-zero resourceType set earlier, by deserialization or by code, is returned unchanged.
     */
    public int getType() {
        if (resourceType == 0) {
            // Calling equals on the literal lets a null type fall through instead of throwing.
            if ("T".equals(type)) {
                resourceType = 1;           // T..资讯评论
            } else if ("TC".equals(type)) {
                resourceType = 2;           // TC..资讯评论的评论
            } else if ("P".equals(type)) {
                resourceType = 3;           // P..圈子
            } else if ("PC".equals(type)) {
                resourceType = 4;           // PC..圈子的评论
            } else if ("R".equals(type)) {
                resourceType = 5;           // R..资源（文章）
            } else if ("RC".equals(type)) {
                resourceType = 6;           // RC..对资源（文章）评论
            } else if ("S".equals(type)) {
                resourceType = 7;           // S..商品
            } else if ("SC".equals(type)) {
                resourceType = 8;           // SC..商品评论
            }

        }

        return resourceType;

    }


}
