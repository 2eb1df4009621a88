/*
 * Friend search query made of a keyword and the page number to fetch.
 */
package com.cylarel.gch.entity.connection;

/**
 * @function 搜朋友
 */
public class SearchFriend {
    public int page;
    public String keyword;
}
