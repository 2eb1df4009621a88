/*
 * Getter and setter holder for the job-expectation section of a resume. Each of city, province,
 * position, salary and status is kept twice, as a raw value and as its formatted form, and the two
 * are set independently. Nothing here derives one from the other, so a caller that changes a raw
 * value must also set the matching format field, or the pair will disagree.
 */
package com.cylarel.gch.entity;

/**
 *  社招简历 求职期望
 */
public class ResumeExpectEntity {
    /**
     * 城市
     */
    private String city;
    /**
     * 城市格式化
     */
    private String cityFormat;

    /**
     * 职位
     */
    private String position;

    /**
     * 职位格式化
     */
    private String positionFormat;
    /**
     * 薪资
     */
    private String salary;
    /**
     * 薪资格式化
     */
    private String salaryFormat;
    /**
     * 省份
     */
    private String province;
    /**
     * 省份格式化
     */
    private String provinceFormat;

    /**
     * The status pair follows the same raw-plus-formatted pattern; both are plain Strings, so an
     * unset status reads as null rather than as empty text.
     */
    private String status;
    private String statusFormat;

    /**
     * The province accessors behave like every other pair: a direct assignment with no validation
     * or trimming.
     */
    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceFormat() {
        return provinceFormat;
    }

    public void setProvinceFormat(String provinceFormat) {
        this.provinceFormat = provinceFormat;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusFormat() {
        return statusFormat;
    }

    public void setStatusFormat(String statusFormat) {
        this.statusFormat = statusFormat;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityFormat() {
        return cityFormat;
    }

    public void setCityFormat(String cityFormat) {
        this.cityFormat = cityFormat;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPositionFormat() {
        return positionFormat;
    }

    public void setPositionFormat(String positionFormat) {
        this.positionFormat = positionFormat;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getSalaryFormat() {
        return salaryFormat;
    }

    public void setSalaryFormat(String salaryFormat) {
        this.salaryFormat = salaryFormat;
    }
}
