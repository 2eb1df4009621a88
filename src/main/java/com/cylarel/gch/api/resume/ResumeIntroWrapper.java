/*
 * Holds the introduction as a plain string rather than as an entity object.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.base.DataDto;

public class ResumeIntroWrapper extends DataDto {


    public String introduction;
}
