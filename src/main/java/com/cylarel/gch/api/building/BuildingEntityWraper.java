/*
 * Response payload holding a single building for the lookup by id.
 */
package com.cylarel.gch.api.building;

import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.base.DataDto;

public class BuildingEntityWraper extends DataDto {
    public BuildingEntity building;
}
