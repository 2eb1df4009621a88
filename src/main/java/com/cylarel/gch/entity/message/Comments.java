/*
 * Serializable message-center entry for a comment event, where action marks it as a star or a
 * reply, with the user involved and, in the RESOURCE block, the resource and comment it points to
 * together with their deleted and hidden flags.
 */
package com.cylarel.gch.entity.message;

import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.io.Serializable;

/**
 * @function 评论
 */
public class Comments implements Serializable {

    public String id;
    public String commentId;// 评论Id
    public String action;  // STAR 点赞 REPLY 回复
    public boolean deleted;
    public boolean hiddened;
    public String content;  // 发布内容
    public String createdTime;
    public String createdTimeFormat;
    public DynamicUser user;     // 被评论的人

    /* RESOURCE */
    public String resourceCommentId;
    public String resourceContent;
    public String resourceId;
    public String resourceImage;
    public boolean resourceResourceDeleted;
    public boolean resourceResourceHiddened;
    public boolean resourceHiddened;
}
