/*
 * Response data for CircleNewApi calls, with circle categories as CircleType and members as
 * DynamicUser.
 */
package com.cylarel.gch.api.project_circle;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.CircleType;
import com.cylarel.gch.entity.project_circle.DynamicUser;

import java.util.List;

public class CircleNewWrapper  extends DataDto {
    /**
     * This is a single CircleType, while allCircles holds a list of the same type.
     */
    public CircleType follows;
    public List<CircleType> allCircles;
    public Circle circle;
    public List<Circle> circles;
    public int total;
    public String[] tags;
    public List<DynamicUser> users;
}
