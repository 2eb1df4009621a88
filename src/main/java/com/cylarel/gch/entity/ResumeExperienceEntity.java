/*
 * Holds one work period of a resume: company, position, salary, description, and start and end
 * times in milliseconds. The class is Serializable. The id field and the two Format strings have
 * getters but no setters, so this class's methods can only read them.
 */
package com.cylarel.gch.entity;

import java.io.Serializable;

/**
 * 社招简历 工作经验(一段)
 */
public class ResumeExperienceEntity implements Serializable {
    /**
     * There is no setter for this field, so it stays null unless it is written directly, for
     * example by deserialization.
     */
    private Integer id;
    /** 公司 */
    private String company;
    /** 职位 */
    private String position;
    /** 工资 */
    private String salary;
    /** 工作内容 */
    private String about;
    /** 开始时间(毫秒) */
    private Long from;
    /** 结束时间(毫秒) */
    private Long to;
    /**
     * Display forms of from and to; setFrom and setTo do not refresh them.
     */
    private String fromFormat;
    private String toFormat;

    public Integer getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getSalary() {
        return salary;
    }

    public String getAbout() {
        return about;
    }

    public Long getFrom() {
        return from;
    }

    public String getFromFormat() {
        return fromFormat;
    }

    public Long getTo() {
        return to;
    }

    public String getToFormat() {
        return toFormat;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Stores only the raw millisecond value; fromFormat keeps its old text.
     */
    public void setFrom(Long from) {
        this.from = from;
    }

    public void setTo(Long to) {
        this.to = to;
    }
}
