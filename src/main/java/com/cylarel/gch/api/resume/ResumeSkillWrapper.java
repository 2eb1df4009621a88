/*
 * Holds the skill section of the resume under the field skill.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.ResumeSkillEntity;
import com.cylarel.gch.entity.base.DataDto;

public class ResumeSkillWrapper extends DataDto {


    public ResumeSkillEntity skill;
}
