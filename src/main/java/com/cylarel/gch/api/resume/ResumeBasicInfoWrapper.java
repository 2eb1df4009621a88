/*
 * Holds the basic resume section under the field basic.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.ResumeBasicInfoEntity;
import com.cylarel.gch.entity.base.DataDto;

public class ResumeBasicInfoWrapper extends DataDto {

    public ResumeBasicInfoEntity basic;
}
