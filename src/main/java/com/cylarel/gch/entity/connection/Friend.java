/*
 * Serializable profile of a person in the connection list, with identity, employer, tags and
 * contact details, followed by verification sections for career, employment, company and wealth.
 * The only constructor sets id, nickname and photo, so every other field starts as null or false
 * until assigned elsewhere. The employment fields come in raw and Format pairs.
 */
package com.cylarel.gch.entity.connection;

import java.io.Serializable;

/**
 * @function 朋友
 */
public class Friend implements Serializable {

    public String id;
    public String nickname;
    public String company;
    public String position;
    /**
     * Arrays left null by the constructor, so readers must handle a missing value.
     */
    public String[] tags;
    public String[] titles;
    public Contact contact;
    public String photo;
    public String relationship;

    public String sortLetters;
    public boolean identified;    // 实名认证

    /* 创业 */
    public boolean careerd;
    public String careerCert;  //已上传
    public String careerCertFormat;

    /* 就业中 */
    public boolean workerd;
    public String workerProvince;
    public String workerCity;
    public String workerPosition;
    public String workerProvinceFormat;//已填写
    public String workerCityFormat;//已填写
    public String workerPositionFormat;//已填写
    public String workerPersons;//已填写
    public String workerPersonsFormat;//已填写

    /* 公司负责人 */
    public boolean companyd;

    /* 财富级别 */
    public boolean produced;        // 已生产
    public boolean rentd;           // 是否收租

    public Friend(String id, String nickname, String photo) {
        this.id = id;
        this.nickname = nickname;
        this.photo = photo;
    }

}
