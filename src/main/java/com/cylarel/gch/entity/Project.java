/*
 * Serializable project record used in lists and product responses, with raw fields beside "Format"
 * display strings. Unlike BuildingEntity, location and buildingQuantity are strings here, images
 * reuse BannerEntity.Banner, and both the raw tagz string and CodeItem tags are carried.
 */
package com.cylarel.gch.entity;

import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.entity.work.LabourEntity;
import com.cylarel.gch.storage.entity.code.CodeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Project implements Serializable {
    private static final long serialVersionUID = 240024038459276255L;

    public String area;
    public String district;
    public String developer;
    public String supervisor;//监管部门
    public String builder;//建筑单位
    /**
     * Dates are boxed Long values, null when absent; endDateFormat and startDateFormat hold the
     * display text.
     */
    public Long endDate;
    public Long startDate;
    public String height;//高度
    public String heightFormat;
    public String name;//项目名称
    public String structure;//项目结构
    public String structureFormat;
    public Integer views;//访问数
    public String id;
    public String regionFormat;
    public String endDateFormat;
    public String startDateFormat;
    public String buildStatusFormat;
    public String address;/*详细地址*/

    /**
     * Each Banner supplies image, url, title and id, so the gallery shares its shape with the home
     * banners.
     */
    public ArrayList<BannerEntity.Banner> images;


    public String areaFormat;

    /**
     * Kept as a string, so callers must parse it before any numeric use; latitude is the same.
     */
    public String longitude;//位置

    public String latitude;//位置


    public String descriptions;//描述

    public String buildingQuantityFormat;
    public String urgent;


    public String title; //标题


    public String urgentFormat;

    public String refreshTimeFormat;

    /**
     * Raw tag string, with the structured CodeItem list in tags.
     */
    public String tagz;
    public String region;/*市*/

    public ArrayList<ClaimEntity> claims;

    public Boolean favorite;//是否收藏

    public String image;
    public String buildingQuantity;
    public List<LabourEntity> labours;
    public List<JobEntity> jobs;
    public List<CodeItem> tags;

    public String refreshTime;
    public String url;

}
