package com.cylarel.gch.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 劳务实体类
 */

public class Labour implements Serializable {
    private static final long serialVersionUID = 240024038459276255L;
    public String id;//劳务类型ID
    public String developer;//发布者
    public String title; //标题
    public String proxyFormat;// 是否中介
    public String salaryFormat;//合同金额
    public String groups;//混合工种
    public String image;//左侧图片
    public String groupTypeFormat;//工种要求
    public String ageFormat;//年龄要求
    public String experienceFormat;//工作经验
    public String salaryUnitFormat;// 劳务费单位
    public String salaryProportionFormat;//上浮比例

    public String salaryTypeFormat;//劳务费模式
    public String salaryStandardFormat;//工资范围
    public String salaryNonstandardFormat;//计件工资
    public String salaryPaidFormat;//工资发放
    public String partFormat; //合作性质
    public String groupPersonsFormat;//班组人数
    public String endDate;
    public String positionFormat;//项目地址 ：地址名称

    public Boolean favorite;//收藏

    public String url;//分享url

    public String height; //高度

    public String descriptions;//详情简介

    /**
     * Coordinates are strings, so parse them before numeric use. Empty or malformed text fails.
     */
    public String latitude;

    public String longitude;

    public Shop user;//可能为空

    public String buildingName;//建筑名称

    public String area;//可能为空

    public String name;//联系名称

    public String address;//地址

    public String salaryStandard;

    public String salaryNonstandard;

    /**
     * Same name as the String field tagz in BuildingEntity and Project, but here it is a list of
     * Shop. Do not copy between them directly.
     */
    public ArrayList<Shop> tagz;//标签
}
