/*
 * Row for a job the user posted, with title, refresh time, views, building name, a status string
 * and several boxed Integer status fields.
 */
package com.cylarel.gch.entity.work;

public class MyJobEntity {
    public String id;
    public String title;
    public Long refreshTime;
    public String refreshTimeFormat;
    public Integer views;
    public String buildingName;

    public String status;
    public Integer statusAll;
    public Integer statusX;
    public Integer statusP;
    public Integer statusY;
    public Integer statusN;
}
