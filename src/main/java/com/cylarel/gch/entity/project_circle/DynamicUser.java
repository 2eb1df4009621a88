/*
 * Serializable user profile shared by posts, comments, circles and post sharing, holding identity,
 * location, relationship and verification sections for career, employment, company and wealth.
 * Location, sex and employment fields come in value and Format pairs. The only constructor sets
 * id, nickname and photo, so other fields stay null or false until assigned, and there is no
 * no-argument constructor.
 */
package com.cylarel.gch.entity.project_circle;

import java.io.Serializable;

/**
 * @function 动态用户
 */
public class DynamicUser implements Serializable {

    public String id;

    public String photo;
    public String nickname;
    public String company;
    public String position;
    public String mobile;
    public String province;     // 省
    public String city;         // 市
    public String cityFormat;
    public String provinceFormat;
    public String sortLetters;      // 显示数据拼音的首字母-只为本地排序用的
    public String sex;
    public String sexFormat;
    /**
     * Held as a String, not as a number.
     */
    public String fans;

    public String relationship; // FRIEND

    /* 实名认证 */
    public boolean identified;    // 已实名认证

    /* 创业 */
    public boolean careerd;        // 是否有创业经历-放到认证
    public String careerCert;  // 已上传-放到认证
    public String careerCertFormat;    // 放到认证

    /* 就业中 */
    public boolean workerd;        // 是否就业中-放到认证
    public String workerProvince;   // 放到认证
    public String workerCity;       // 放到认证
    public String workerPosition;   // 放到认证
    public String workerProvinceFormat;// 放到认证
    public String workerCityFormat;    // 放到认证
    public String workerPositionFormat;// 放到认证

    /* 公司负责人 */
    public boolean companyd;    // 放到认证

    /* 财富级别 */
    public boolean produced;
    public boolean rentd;
    public String workerPersons;     // 放到认证
    public String workerPersonsFormat; // 放到认证

    public DynamicUser(String id, String nickname, String photo) {
        this.id = id;
        this.nickname = nickname;
        this.photo = photo;
    }

}
