/*
 * Serializable link attached to a circle post, with its type, title, logo, target and tags.
 */
package com.cylarel.gch.entity.project_circle;

import java.io.Serializable;

/**
 * @function 动态连接
 */
public class DynamicLink implements Serializable {

    public String id;
    public String type;
    public String title;
    public String logo;
    public String link;
    public String[] tags;
}
