package com.cylarel.gch.entity.project_circle;

/**
 * @function 动态输出
 */
public class DynamicOut {

    /**
     * Query filters; unset uid, cid, tab and keyword stay null.
     */
    public int page;
    public String uid;      // 用户：此显示用户为t
    public String cid;      // 圈子：此显示圈子为t
    public String tab;      // M 关注 R 推荐
    public String keyword;  // 关键字
}
