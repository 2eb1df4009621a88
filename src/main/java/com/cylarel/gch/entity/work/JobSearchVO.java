/*
 * Job search filters held in one lazily created shared instance, covering position, requirements,
 * location, keyword, page, and distance with coordinates.
 */
package com.cylarel.gch.entity.work;

public class JobSearchVO {
    public String position;
    public String persons;
    public String education;
    public String experience;
    public String salary;
    public String certificate;

    public String province;
    public String region;
    public String district;
    public String address;

    public String tryoutDuration;
    public String tryoutSalary;

    public String keyword;

    public Integer page;

    public String distance;
    public Double longitude;
    public Double latitude;

    /**
     * The private constructor forces every caller through instance(), so they all reach the same
     * object.
     */
    private JobSearchVO() {
        super();
    }

    static JobSearchVO instance = null;

    /**
     * Synchronized so that concurrent first calls create only one object; since the instance is
     * shared and mutable, a filter set by one caller stays in place for every later caller until
     * it is overwritten.
     */
    public synchronized static JobSearchVO instance() {
        if (instance == null) {
            instance = new JobSearchVO();
        }
        return instance;
    }
}
