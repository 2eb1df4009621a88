/*
 * Public-field job listing row with title, company and formatted salary, position, experience and
 * education texts; refreshTime is a boxed Long kept beside its formatted text.
 */
package com.cylarel.gch.entity;

public class ResumeJobsEntity {
    public String id;
    public String title;
    public String salaryFormat;
    public String image;
    public String company;
    public String positionFormat;
    public Long refreshTime;
    public String refreshTimeFormat;
    public String status;
    public String statusFormat;
    public String experienceFormat;
    public String educationFormat;
    public String mobile;
}
