/*
 * Response data for CircleApi calls and for the three CircleNewApi calls that still return it.
 * Every circle-valued field holds Circle objects.
 */
package com.cylarel.gch.api.project_circle;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.project_circle.Circle;

import java.util.List;

public  class CircleWrapper  extends DataDto{
    public List<Circle> cities;
    public List<Circle> projects;
    public List<Circle> allCircles;
    public Circle circle;
    public List<Circle> follows;
    public String[] tags;
    public int total;
}
