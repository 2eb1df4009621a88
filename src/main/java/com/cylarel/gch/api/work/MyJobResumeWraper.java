/*
 * Payload of resumeInfo, holding the applications for one job as MyJobResumeEntity items.
 */
package com.cylarel.gch.api.work;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.work.MyJobResumeEntity;

import java.util.List;

public class MyJobResumeWraper extends DataDto {
    public List<MyJobResumeEntity> applications;
}
