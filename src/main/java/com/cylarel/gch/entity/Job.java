package com.cylarel.gch.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 招工实体类
 */

public class Job implements Serializable {
    private static final long serialVersionUID = 240024038459276255L;

    public String id;//岗位ID
    public String developer;//发布者

    public String name;
    public String title; //岗位标题
    public String tryoutDuration;//试工时长
    public String tryoutDurationFormat;
    public String entryTime;//到场时间

    public String experienceFormat;//工作经验
    public String positionFormat;//岗位类型
    public String regionFormat;//工作地点

    public String jobStatusFormat;//工作状态
    public String views; //总浏览量
    public String certificateFormat;//证书

    public String refreshTimeFormat;//刷新时间
    public String tryoutSalaryFormat;//试工费用


    public String salaryFormat;//工资标准

    public String refreshTime;//刷新时间

    public String locationFormat;//项目地点

    /**
     * Stored as a string, so parse it before any numeric use. Empty or malformed text fails
     * parsing.
     */
    public String longitude;//经度

    public String latitude;//纬度

    public String address;//详细地址

    public String educationFormat;//学历要求

    public String personsFormat;//招聘员工人数

    public Boolean favorite;//收藏

    public String url;//详情地址
    public String shareUrl;//分享链接

    public String entryTimeFormat;//到场时间

    public String region;//市

    public String area;//区

    public String district;

    public String endDate;

    public String height;

    public String image;

    /**
     * Raw value, kept apart from tryoutSalaryFormat; nothing here syncs the two.
     */
    public String tryoutSalary;// 试工费用

    public Shop user;

    public String buildingId;/*所在项目*/

    public String buildingName;/*所在项目*/
    /**
     * buildingId, buildingName and buildingDto are independent fields, and none is filled from
     * another here.
     */
    public Project buildingDto;/*所在项目*/
    /**
     * Tags reuse the Shop type rather than a dedicated tag class.
     */
    public ArrayList<Shop> tags;//工作标签

    public String descriptions;//描述


}
