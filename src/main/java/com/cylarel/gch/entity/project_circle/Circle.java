/*
 * Serializable circle with its members, admins, notices, counts and the current user's follow and
 * selection flags.
 */
package com.cylarel.gch.entity.project_circle;

import java.io.Serializable;
import java.util.List;

/**
 * @function 动态圈子
 */
public class Circle implements Serializable {

    public String id;
    public String name;
    public String shareUrl;
    public List<DynamicUser> users;
    public List<DynamicUser> admins;
    public List<Notice> notices;
    public String image;
    public String introduction;
    public String category;
    public int persons;     // 人数
    public int tweets;      // 公告

    public boolean ischecked;
    public boolean followed;

    /**
     * Builds an empty instance; the two-argument form below sets only id and name, leaving every
     * list null.
     */
    public Circle() {
    }

    public Circle(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
