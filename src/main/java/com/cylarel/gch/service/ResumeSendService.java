/*
 * Submits a resume with one blocking call, identified only by its id.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeSendApi;
import com.cylarel.gch.service.exception.BusinessException;

import java.util.HashMap;
import java.util.Map;

public class ResumeSendService {

    /**
     * 投递简历
     * @param resume_id
     * @throws BusinessException
     */
    public void submitInfo(String resume_id) throws BusinessException {

        // The map stays empty; resume_id is the only data the request carries.
        Map<String, Object> map = new HashMap<String, Object>();
        RestAPI.call(RestAPI.api(ResumeSendApi.class).resumeSendInfo(resume_id, map));
    }


}
