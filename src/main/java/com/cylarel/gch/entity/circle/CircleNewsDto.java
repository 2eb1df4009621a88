/*
 * Data holder for one circle news item, carrying its text, counters and flags, with a list of
 * nested Comment records holding each reply's author, star state and timestamps.
 */
package com.cylarel.gch.entity.circle;

import java.util.Date;
import java.util.List;

/**
 * @function 圈子新闻
 */
public class CircleNewsDto {
    public String id;
    public String title;
    public String abstracts;
    public String content;
    public String image;
    public String owner;
    public Date updatedTime;
    public String updatedTimeFormat;
    public int stars;
    /**
     * Boxed Integer, unlike the int counters beside it, so it can be null when no value is set.
     */
    public Integer comments;
    public int views;
    public Boolean favorite;
    public boolean star;

    public List<CircleNewsDto.Comment> postComment;

    /**
     * Non-static inner class, so each Comment instance is tied to an enclosing CircleNewsDto
     * instance.
     */
    public class Comment {
        public int id;
        public String content;
        public String postId;
        public String userId;
        public String realName;
        public String hot;
        public String photo;
        public int stars;
        public int replies;
        public String contentFormat;
        public boolean star;
        public Date createdTime;
        public String createdTimeFormat;
    }
}
