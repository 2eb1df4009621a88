/*
 * Serializable notification with title, content, link, creation time and read flag.
 */
package com.cylarel.gch.entity.message;

import java.io.Serializable;
import java.util.Date;

/**
 * @function 消息
 */
public class MessageDto implements Serializable {

    /**
     * Fixed serialVersionUID keeps serialized instances readable across compatible field changes.
     */
    private static final long serialVersionUID = 5287267849140347570L;

    public int id;
    public String image;
    public String title;
    public String content;
    public String url;
    public Date createdTime;
    public String createdTimeFormat;
    public boolean read;

}
