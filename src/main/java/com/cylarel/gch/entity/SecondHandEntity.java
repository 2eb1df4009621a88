/*
 * Public-field second-hand listing with names and titles, image, distance and address, a view
 * count, refresh time as a boxed Long with its formatted text, and formatted condition, quantity
 * and price.
 */
package com.cylarel.gch.entity;

/**
 * 二手物品实体类
 */
public class SecondHandEntity {

    public String goodsName;
    public String goodsTitle;
    public String image;
    public String name;
    public String newLevelFormat;
    public Long refreshTime;
    public String title;
    public String distance;
    public String address;
    public String refreshTimeFormat;
    public int views;
    public String id;
    public String newLevel;
    public String quantityFormat;
    public String priceFormat;
    public String entityId;


}
