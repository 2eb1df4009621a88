/*
 * Response data for DynamicApi calls, using Dynamic for tweets where DynamicNewWrapper uses
 * DynamicNew.
 */
package com.cylarel.gch.api.project_circle;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.project_circle.Dynamic;
import com.cylarel.gch.entity.project_circle.DynamicCommentz;

import java.util.List;

public class DynamicWrapper  extends DataDto {
    public List<Dynamic> tweets;
    public List<DynamicCommentz> comments;
    public Dynamic tweet;
}
