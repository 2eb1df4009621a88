/*
 * Plain data holder for an article's title, url and content, all public and mutable.
 */
package com.cylarel.gch.entity.article;

public class ArticleDto {
    public String title;

    public String url;

    public String content;
    public ArticleDto(){}

}
