/*
 * Outgoing body for adding a comment: target id, text, and the mention fields.
 */
package com.cylarel.gch.entity.project_circle;

import java.io.Serializable;

/**
 * @function 增加评论
 */
public class AddCommentOut implements Serializable {

    public String id;
    public String content;
    public String at;
    public String atId;
    public String atName;
}
