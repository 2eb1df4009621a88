/*
 * Holds the education section of the resume under the field education.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.ResumeEducationEntity;
import com.cylarel.gch.entity.base.DataDto;

public class ResumeEductionWrapper extends DataDto {


    public ResumeEducationEntity education;
}
