/*
 * Holds the basic section of a resume as plain fields with getters and setters. Each coded field
 * (sex, province, city, experience) has a Format twin that has a getter but no setter, so code in
 * this class never assigns it. Birthday is in milliseconds and age is a separate field; nothing
 * here computes one from the other.
 */
package com.cylarel.gch.entity;

/**
 * 社招简历 基本信息
 */
public class ResumeBasicInfoEntity {
    /** 姓名 */
    private String realname;
    /** 性别 */
    private String sex;
    /**
     * Display text for sex. It has no setter, so calling setSex leaves it unchanged.
     */
    private String sexFormat;
    /** 出生日期(毫秒) */
    private Long birthday;
    /** 年龄 */
    private Integer age;
    /** 省份 */
    private String province;
    /**
     * Display text for province. It is not refreshed by setProvince.
     */
    private String provinceFormat;
    /** 城市 */
    private String city;
    /**
     * Display text for city. It is not refreshed by setCity.
     */
    private String cityFormat;
    /** 从业年限 */
    private String experience;
    /**
     * Display text for experience. It is not refreshed by setExperience.
     */
    private String experienceFormat;
    /** 参建项目数量 */
    private Integer projects;
    /** 联系电话 */
    private String mobile;

    public String getRealname() {
        return realname;
    }

    public String getSex() {
        return sex;
    }

    public String getSexFormat() {
        return sexFormat;
    }

    /**
     * Boxed, so it may be null when no birthday has been set.
     */
    public Long getBirthday() {
        return birthday;
    }

    /**
     * Age has no setter, and setBirthday does not change it.
     */
    public Integer getAge() {
        return age;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceFormat() {
        return provinceFormat;
    }

    public String getCity() {
        return city;
    }

    public String getCityFormat() {
        return cityFormat;
    }

    public String getExperience() {
        return experience;
    }

    public String getExperienceFormat() {
        return experienceFormat;
    }

    public Integer getProjects() {
        return projects;
    }

    public String getMobile() {
        return mobile;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setProjects(Integer projects) {
        this.projects = projects;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
