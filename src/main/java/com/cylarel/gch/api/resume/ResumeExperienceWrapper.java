/*
 * Holds a single work experience entry from the per-id call.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.ResumeExperienceEntity;
import com.cylarel.gch.entity.base.DataDto;

public class ResumeExperienceWrapper extends DataDto {

    public ResumeExperienceEntity experience;
}
