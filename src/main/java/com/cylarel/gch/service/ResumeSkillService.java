/*
 * Loads and saves the resume's skill section with blocking calls; getInfo unwraps the skill field,
 * and submitInfo sends the DATE_YM-flattened entity.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeSkillApi;
import com.cylarel.gch.api.resume.ResumeSkillWrapper;
import com.cylarel.gch.entity.ResumeSkillEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

public class ResumeSkillService {

    public ResumeSkillEntity getInfo() throws BusinessException {
        ResumeSkillWrapper resumeSkillWrapper = RestAPI.call(RestAPI.api(ResumeSkillApi.class).skillInfo());
        return resumeSkillWrapper.skill;
    }


    public void submitInfo(ResumeSkillEntity resumeSkillEntity) throws BusinessException {
        Map<String, Object> map = MapUtils.<ResumeSkillEntity>objectToMap(resumeSkillEntity, MapUtils.DATE_YM);
        // The response is not inspected; failures only surface as BusinessException thrown from
        // RestAPI.call.
        RestAPI.call(RestAPI.api(ResumeSkillApi.class).skillInfo(map));
    }


}
