/*
 * List-row data for a job posting: title, tag codes, image, distance and address, refresh time and
 * views, plus raw and formatted position, headcount, experience, education and salary text.
 */
package com.cylarel.gch.entity.work;

import com.cylarel.gch.storage.entity.code.CodeItem;

import java.util.List;

public class JobEntity {
    public String id;
    public String entityId;
    public String title;
    public List<CodeItem> tags;
    public String image;
    public String distance;
    public String address;
    /**
     * Boxed Long, so the value is null when it is absent; refreshTimeFormat carries the display
     * text.
     */
    public Long refreshTime;
    public String refreshTimeFormat;
    public Integer views;
    public String position;
    public String positionFormat;
    public String persons;
    public String personsFormat;
    public String experience;
    public String education;
    public String experienceFormat;
    public String educationFormat;
    public String salaryFormat;
    public String company;
}
