/*
 * Holds the list of work experience entries from the listing call.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.ResumeExperienceEntity;
import com.cylarel.gch.entity.base.DataDto;

import java.util.List;

public class ResumeExperienceListWrapper extends DataDto {


    public List<ResumeExperienceEntity> experiences;
}
