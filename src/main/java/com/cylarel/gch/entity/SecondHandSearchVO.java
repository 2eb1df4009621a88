/*
 * Search filter fields. latitude and longitude are boxed Doubles so they can be left null, while
 * page is an int that defaults to 0.
 */
package com.cylarel.gch.entity;

/**
 * 二手物品搜索条件
 */
public class SecondHandSearchVO {

    public Double latitude;
    public Double longitude;
    public int page;
    public String region;
    public String section;
    public String district;
    public String distance;
    public String category;
    public String keyword;
    public String province;
    public String newLevel;

}
