/*
 * Serializable place tag for a post: address text plus latitude and longitude.
 */
package com.cylarel.gch.entity.project_circle;

import java.io.Serializable;

/**
 * @function 动态位置
 */
public class DynamicLocation implements Serializable {

    public String address;
    public double latitude;
    public double longitude;

}
