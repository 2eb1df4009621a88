/*
 * Reads and writes the resume's free-text introduction with blocking calls. Unlike the other
 * resume services, it builds the request map by hand because the payload is a single string.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeIntroApi;
import com.cylarel.gch.api.resume.ResumeIntroWrapper;
import com.cylarel.gch.service.exception.BusinessException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ResumeIntroService {

    public String getInfo() throws BusinessException {
        ResumeIntroWrapper resumeIntroWrapper = RestAPI.call(RestAPI.api(ResumeIntroApi.class).introInfo());
        return resumeIntroWrapper.introduction;
    }


    public void submitInfo(String intro) throws BusinessException {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null, empty or whitespace-only intro adds no key, so an empty map is sent instead of a
        // blank "introduction" value.
        if (StringUtils.isNotBlank(intro)) {
            map.put("introduction",intro);
        }
        // The request is sent even when the map is empty; the response is discarded.
        RestAPI.call(RestAPI.api(ResumeIntroApi.class).introInfo(map));
    }


}
