/*
 * Loads and saves the resume's education section with blocking calls: getInfo returns the
 * wrapper's education field, and submitInfo sends the flattened entity and ignores the reply.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeEductionApi;
import com.cylarel.gch.api.resume.ResumeEductionWrapper;
import com.cylarel.gch.entity.ResumeEducationEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

public class ResumeEducationService {

    public ResumeEducationEntity getInfo() throws BusinessException {
        ResumeEductionWrapper resumeEductionWrapper = RestAPI.call(RestAPI.api(ResumeEductionApi.class).educationInfo());
        return resumeEductionWrapper.education;
    }


    public void submitInfo(ResumeEducationEntity resumeEducationEntity) throws BusinessException {
        // Dates here are flattened with DATE_YM, unlike basic info and expectations, which use
        // DATE_YMD.
        Map<String, Object> map = MapUtils.<ResumeEducationEntity>objectToMap(resumeEducationEntity, MapUtils.DATE_YM);
        RestAPI.call(RestAPI.api(ResumeEductionApi.class).educationInfo(map));
    }


}
