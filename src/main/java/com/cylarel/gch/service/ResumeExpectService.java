/*
 * Reads and writes the resume's expectation section with blocking calls; getInfo unwraps the
 * expect field, and submitInfo sends a map and drops the response.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeExpectApi;
import com.cylarel.gch.api.resume.ResumeExpectWrapper;
import com.cylarel.gch.entity.ResumeExpectEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

public class ResumeExpectService {

    public ResumeExpectEntity getInfo() throws BusinessException {
        ResumeExpectWrapper resumeExpectWrapper = RestAPI.call(RestAPI.api(ResumeExpectApi.class).expectInfo());
        return resumeExpectWrapper.expect;
    }


    public void submitInfo(ResumeExpectEntity resumeExpectEntity) throws BusinessException {
        // Flattened with DATE_YMD, matching the basic-info service rather than the education one.
        Map<String, Object> map = MapUtils.<ResumeExpectEntity>objectToMap(resumeExpectEntity, MapUtils.DATE_YMD);
        RestAPI.call(RestAPI.api(ResumeExpectApi.class).expectInfo(map));
    }


}
