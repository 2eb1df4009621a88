/*
 * Loads and saves the resume's basic-info section through blocking RestAPI calls: getInfo unwraps
 * the basic field of the response wrapper, and submitInfo flattens the entity and sends it,
 * discarding the response.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeBasicInfoApi;
import com.cylarel.gch.api.resume.ResumeBasicInfoWrapper;
import com.cylarel.gch.entity.ResumeBasicInfoEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

public class ResumeBasicInfoService {

    public ResumeBasicInfoEntity getInfo() throws BusinessException {
        ResumeBasicInfoWrapper resumeBasicInfoWrapper = RestAPI.call(RestAPI.api(ResumeBasicInfoApi.class).basicInfo());
        return resumeBasicInfoWrapper.basic;
    }


    public void submitInfo(ResumeBasicInfoEntity basicInfoEntity) throws BusinessException {
        // Uses DATE_YMD, while several other resume sections use DATE_YM.
        Map<String, Object> map = MapUtils.<ResumeBasicInfoEntity>objectToMap(basicInfoEntity, MapUtils.DATE_YMD);
        RestAPI.call(RestAPI.api(ResumeBasicInfoApi.class).basicInfo(map));
    }


}
