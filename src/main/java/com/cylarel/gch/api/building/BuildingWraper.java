/*
 * Response payload holding a list of buildings for the list and settled queries.
 */
package com.cylarel.gch.api.building;

import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.base.DataDto;

import java.util.List;

public class BuildingWraper extends DataDto {
    public List<BuildingEntity> buildings;
}
