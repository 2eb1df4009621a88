/*
 * Search criteria for projects: a keyword and name, attribute filters, a location and a page
 * number.
 */
package com.cylarel.gch.entity;

/**
 * 项目搜索
 */
public class BuildingSearchVO {


    /**
     * 名称
     */
    public String name;


    /**
     * 关键字
     */
    public String keyword;



    /**
     * 高度
     */
    public String height;


    /**
     * 结构
     */
    public String structure;


    /**
     * 标签
     */
    public String tagz;


    /**
     * 紧急状态
     */
    public String urgent;


    /**
     * 建筑面积
     */
    public String area;


    /**
     * 省
     */
    public String province;


    /**
     * 市
     */
    public String region;


    /**
     * 区|县
     */
    public String district;

    /**
     * 距离
     */
    public String distance;


    /**
     * 坐标-经度
     */
    public Double longitude;

    /**
     * 坐标-维度
     */
    public Double latitude;

    /**
     * Boxed, so it stays null when no page is set; longitude and latitude behave the same way.
     */
    public Integer page;

}
