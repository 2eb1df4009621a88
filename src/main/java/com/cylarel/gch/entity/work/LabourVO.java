/*
 * Detail data for a labour posting: the building link and nested project, group and experience
 * requirements, agent and pay terms, location with coordinates, description, tags, refresh time
 * and views, the publishing shop, the share url and status text. Most coded values come in pairs
 * of a raw code and a matching display string ending in Format.
 */
package com.cylarel.gch.entity.work;

import com.cylarel.gch.entity.Project;
import com.cylarel.gch.entity.Shop;
import com.cylarel.gch.storage.entity.code.CodeItem;

import java.util.List;

public class LabourVO {
    public String id;
    public String buildingId;
    public String buildingName;
    public String title;
    public String groupType;
    public String groupTypeFormat;
    public String groupPersons;
    public String groupPersonsFormat;
    public String experience;
    public String experienceFormat;
    public String position;
    public String positionFormat;
    public Long entryTime;
    public String entryTimeFormat;
    public String proxy;//代理商类型
    public String proxyFormat;//代理商类型
    public String salaryType;//工资标准
    public String salaryTypeFormat;//工资标准
    public String region;
    public String regionFormat;
    public String district;
    public String province;
    public String provinceFormat;
    public String address;
    public String locationFormat;
    /**
     * Coordinates are boxed Doubles, so they may be null, and unboxing a null throws.
     */
    public Double latitude;
    public Double longitude;
    public String descriptions;
    public String groups;
    /**
     * Boxed Boolean, so favorite can be null as well as true or false.
     */
    public Boolean favorite;
    public String tags;
    /**
     * tagz is a list of CodeItem kept apart from the plain tags string above; neither is derived
     * from the other here.
     */
    public List<CodeItem> tagz;
    public String circleIds;
    public Long refreshTime;
    public String refreshTimeFormat;
    public Integer views;
    public String image;
    public Shop user;
    public Project buildingDto;
    public String shareUrl;
    public String labourStatusFormat;
    public String salaryPaid;//实付日结工资
    public String salaryPaidFormat;
    public String salaryProportion;
    public String salaryProportionFormat;
    public Integer salaryStandard;//计时标准工资内
    public String salaryStandardFormat;
    public Integer salaryNonstandard;//计时标准工资外
    public String salaryNonstandardFormat;
    public String salaryUnit;//单位
    public String salaryUnitFormat;

    //包工包料
    public String part;//工种
    public String partFormat;
    public String age;//年龄要求
    public String ageFormat;


}
