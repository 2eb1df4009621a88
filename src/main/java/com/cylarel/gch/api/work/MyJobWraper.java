/*
 * Payload of the my-job list and refresh calls, with MyJobEntity entries in buildings.
 */
package com.cylarel.gch.api.work;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.work.MyJobEntity;

import java.util.List;

public class MyJobWraper extends DataDto {
    public List<MyJobEntity> buildings;
}
