/*
 * Fetches the personal job list by a type string and a page number with one blocking call.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeJobApi;
import com.cylarel.gch.api.resume.ResumeJobWrapper;
import com.cylarel.gch.service.exception.BusinessException;

public class ResumeJobService {
    /***
     * 个人工作列表
     * @param type  状态
     * @param page 页码
     * @return
     */
    public ResumeJobWrapper getInfo(String type, Integer page) throws BusinessException {
        // Returns the whole wrapper, so callers unwrap the list themselves; type and page are
        // passed through unchanged.
        return RestAPI.call(RestAPI.api(ResumeJobApi.class).jobInfo(type, page));
    }

}
