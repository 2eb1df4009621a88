/*
 * Recommendation paging request; the constructor sets page and leaves orderFlag at 0.
 */
package com.cylarel.gch.entity.project_circle;

/**
 * @function 圈子推荐
 */
public class CommendPager {

    public int page;
    public int orderFlag;

    public CommendPager(int page) {
        this.page = page;
    }
}
