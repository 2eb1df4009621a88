/*
 * Holds one education entry of a resume. Degree, and the start and end times in milliseconds, have
 * setters. degreeFormat, fromFormat and toFormat have only getters, so setting the raw values
 * never updates their display strings.
 */
package com.cylarel.gch.entity;

/**
 * 社招简历 教育背景
 */
public class ResumeEducationEntity {
    /** 学校 */
    private String college;
    /** 专业 */
    private String specialty;
    /** 学历 */
    private String degree;
    /**
     * Display text for degree; this class never derives it from degree.
     */
    private String degreeFormat;
    /** 入学时间(毫秒) */
    private Long from;
    /** 毕业时间(毫秒) */
    private Long to;
    /**
     * Display strings for the two times; setFrom and setTo leave them unchanged.
     */
    private String fromFormat;
    private String toFormat;

    public String getCollege() {
        return college;
    }

    public String getSpecialty() {
        return specialty;
    }

    public String getDegree() {
        return degree;
    }

    public String getDegreeFormat() {
        return degreeFormat;
    }

    public Long getFrom() {
        return from;
    }

    public Long getTo() {
        return to;
    }

    public String getFromFormat() {
        return fromFormat;
    }

    public String getToFormat() {
        return toFormat;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public void setFrom(Long from) {
        this.from = from;
    }

    public void setTo(Long to) {
        this.to = to;
    }
}
