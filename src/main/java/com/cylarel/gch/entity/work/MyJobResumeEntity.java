/*
 * Applicant resume summary for a job: contact details and photo, age and birthday, education and
 * work years with display text, status, project count, certification strings, and last position
 * and salary.
 */
package com.cylarel.gch.entity.work;

public class MyJobResumeEntity {
    /**
     * Here id is a boxed Integer, unlike the String ids used by the other entities.
     */
    public Integer id;
    public String userId;
    public String mobile;
    public String photo;
    public String realName;
    public Integer age;
    public String birthday;
    public String birthdayFormat;
    public String educationDegree;
    public String educationDegreeFormat;
    public String workYears;
    public String workYearsFormat;
    public String status;
    public Integer workProjects;//工程数量

    public String certifiedWorker;
    public String certifiedLeader;
    public String certifiedProduceCompany;
    public String certifiedRentCompany;
    public String certifiedCareer;
    public String certifiedCompany;
    public String certifiedIdentity;


    public String lastWorkPosition;
    public String lastWorkSalary;
    public String entityId;
}
