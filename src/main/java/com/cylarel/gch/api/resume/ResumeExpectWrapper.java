/*
 * Holds the job expectations section under the field expect.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.ResumeExpectEntity;
import com.cylarel.gch.entity.base.DataDto;

public class ResumeExpectWrapper extends DataDto {


    public ResumeExpectEntity expect;
}
