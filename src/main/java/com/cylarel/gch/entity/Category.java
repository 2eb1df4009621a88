/*
 * Goods category with id, image, name, a default flag and a goods string.
 */
package com.cylarel.gch.entity;

/**
 * 商品分类实体类
 */
public class Category {


    /**
     * 栏目ID
     */
    public String id;

    public String image;
    /**
     * 栏目名称
     */
    public String name;
    /**
     * 是否是默认栏目
     */
    public boolean defaults;

    public String goods;
}
