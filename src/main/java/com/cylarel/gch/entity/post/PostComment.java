/*
 * Serializable comment on an article with its text, star state, and the author and mentioned user
 * as DynamicUser objects.
 */
package com.cylarel.gch.entity.post;

import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.io.Serializable;

/**
 * @function 文章评论
 */
public class PostComment implements Serializable {


    public String id;
    public String content;
    public String createdTime;
    public String createdTimeFormat;
    public boolean hiddened;
    public int stars;               // 星星量
    public boolean stared;          // 是否星星

    /**
     * Same names and types as the reply fields in DynamicCommentz.
     */
    public int atid;
    public String atContent;

    public DynamicUser user;        // 评论人
    public DynamicUser at;          // 被@人
}
