/*
 * Serializable circle announcement; Circle keeps a list of these in notices.
 */
package com.cylarel.gch.entity.project_circle;

import java.io.Serializable;

/**
 * @function 公告
 */
public class Notice implements Serializable {

    public String id;

    public String title;        //标题
    public String content;      //内容
}
