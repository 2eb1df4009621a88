/*
 * Project detail record mapped from server data. Many values come as a raw field plus a
 * preformatted "Format" string for display, such as startDate with startDateFormat. Numbers and
 * flags use boxed types (Double, Long, Integer, Boolean), so they are null when absent, while
 * claimed is a primitive boolean that defaults to false. Lists of claims, jobs, labours, tags and
 * images are null rather than empty when missing.
 */
package com.cylarel.gch.entity;

import com.cylarel.gch.entity.work.JobEntity;
import com.cylarel.gch.entity.work.LabourEntity;
import com.cylarel.gch.storage.entity.code.CodeItem;

import java.util.List;

/**
 * 项目信息
 */

public class BuildingEntity {


    /**
     * 建筑汇ID
     */
    public String id;

    /**
     * 名称
     */
    public String name;

    /**
     * 建设单位
     */
    public String builder;

    /**
     * 开发商
     */
    public String developer;

    /**
     * 监管单位
     */
    public String supervisor;

    /**
     * 详细地址
     */
    public String address;

    /**
     * 坐标-经度
     */
    public Double longitude;

    /**
     * 坐标-维度
     */
    public Double latitude;

    /**
     * 省
     */
    public String province;

    /**
     * 省格式化
     */
    public String provinceFormat;

    /**
     * 市
     */
    public String region;

    /**
     * 市格式化
     */
    public String regionFormat;

    /**
     * 区|县
     */
    public String district;

    /**
     * 配置（社区ID）
     */
    public String circleIds;

    /**
     * 工程图片
     */
    public String imagez;

    /**
     * A structured list of image URLs, kept next to the plain imagez string.
     */
    public List<ImgUrl> images;


    /**
     * Wrapper whose only field is a url, matching the objects in the images list.
     */
    public static class ImgUrl {
        public String url;
    }

    /**
     * 工程简述
     */
    public String descriptions;

    /**
     * 开工时间
     */
    public Long startDate;

    /**
     * 开工时间格式化
     */
    public String startDateFormat;

    /**
     * 竣工时间
     */
    public Long endDate;

    /**
     * 竣工时间格式化
     */
    public String endDateFormat;

    /**
     * 建设状态格式化
     */
    public String buildStatusFormat;

    /**
     * 紧急状态
     */
    public String urgent;

    /**
     * 紧急状态格式化
     */
    public String urgentFormat;

    /**
     * 建筑面积
     */
    public String area;

    /**
     * 建筑面积格式化
     */
    public String areaFormat;

    /**
     * 高度
     */
    public String height;

    /**
     * 高度格式化
     */
    public String heightFormat;

    /**
     * 建筑数量
     */
    public Integer buildingQuantity;

    /**
     * 建筑数量格式化
     */
    public String buildingQuantityFormat;

    /**
     * 结构
     */
    public String structure;

    /**
     * 结构格式化
     */
    public String structureFormat;

    /**
     * 标签
     */
    public String tagz;

    /**
     * Structured tags as CodeItem objects, held alongside the raw tagz string.
     */
    public List<CodeItem> tags;

    /**
     * 收藏
     */
    public Boolean favorite;

    /**
     * 主页面图像
     */
    public String image;

    /**
     * 经纬度格式化
     */
    public String locationFormat;

    /**
     * 更新时间
     */
    public String refreshTime;

    /**
     * 更新时间格式化
     */
    public String refreshTimeFormat;

    /**
     * 分享地址
     */
    public String shareUrl;

    /**
     * 创建时间
     */
    public Long createdTime;

    /**
     * 当前位置离目标项目地距离
     */
    public String distance;

    /**
     * 实体ID
     */
    public String entityId;

    /**
     * 工程认领人
     */
    public List<ClaimEntity> claims;

    /**
     * 当前用户的企业是否已入驻该工程
     */
    public boolean claimed;

    /**
     * 浏览量
     */
    public Integer views;

    /**
     * 招工详情
     */
    public List<JobEntity> jobs;


    /**
     * 劳务详情
     */
    public List<LabourEntity> labours;
}
