/*
 * Holds the jobs list that the ResumeJobApi call returns.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.ResumeJobsEntity;
import com.cylarel.gch.entity.base.DataDto;

import java.util.List;

public class ResumeJobWrapper extends DataDto {


    public List<ResumeJobsEntity> jobs;
}
