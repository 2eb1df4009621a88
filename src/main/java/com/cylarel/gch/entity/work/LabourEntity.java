/*
 * List-row data for a labour posting: titles, building image, distance and address, refresh time,
 * views, and formatted position, group type, salary and pay-standard text.
 */
package com.cylarel.gch.entity.work;

public class LabourEntity {
    public String id;
    public String entityId;
    public String title;
    public String labourTitle;
    public String buildingImage;
    public String distance;
    public String address;
    /**
     * refreshTime and views are boxed, so they can be null instead of defaulting to 0.
     */
    public Long refreshTime;
    public String refreshTimeFormat;
    public String alaryPaid;
    public String salaryPaidFormat;
    public Integer views;
    public String position;
    public String positionFormat;
    public String groupType;
    public String groupTypeFormat;
    public String standardFormat;
    public String nonstandardFormat;
    public String salaryStandardFormat;

}
