/*
 * Payload of the job query, holding JobEntity items in jobs.
 */
package com.cylarel.gch.api.work;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.work.JobEntity;

import java.util.List;

public class JobWraper extends DataDto {
    public List<JobEntity> jobs;
}
