/*
 * Serializable post record with content, timing, counters, click links and sharing, plus nested
 * lists of recommended posts, hot comments and sharing users. recommendPosts reuses PostBean
 * itself, so one post can carry further full posts. The hot comments reuse DynamicCommentz, the
 * comment type of the circle feature.
 */
package com.cylarel.gch.entity.post;

import com.cylarel.gch.entity.project_circle.DynamicCommentz;
import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.io.Serializable;
import java.util.List;

/**
 * @function 帖子信息
 */
public class PostBean implements Serializable {

    public String id;
    public String title;
    public String abstracts;
    public String content;
    public String image;
    public boolean video;
    public String updatedTime;      // 创建时间
    public String updatedTimeFormat;// 创建时间
    public boolean favorited;       // 是否收藏 ->取消
    public int views;               // 浏览量
    public int shares;              // 分享量
    public int comments;            // 评论量

    public String owner;            // 作者ID(头像)
    public int titleLines;

    public String pin;              // 品点击
    public String recommend;        // 推荐点击
    public String hot;              // 热点点击
    public String shareUrl;         // 分享

    /**
     * Kept as an array here, whereas Resource holds its tags as a List.
     */
    public String[] tagz;

    public List<PostBean> recommendPosts;       // 推荐帖子
    public List<DynamicCommentz> postHotComment;     // 热点评论,可以直接调用圈子的评论产品

    public List<DynamicUser> shareUsers;

    public boolean isRead;

    public String detailsUrl;       // 详情网址


}
