/*
 * Post list query carrying the page number, channel filter and search keyword.
 */
package com.cylarel.gch.entity.post;

import java.io.Serializable;

/**
 * @function 帖子
 */
public class PostOut implements Serializable {

    public int page;
    public String channel;
    public String keyword;

}
