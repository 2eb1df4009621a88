/*
 * Fetches a resume view, either the user's own or another one chosen by a resume id and a record
 * id. It also sends a full view back and sets an application's status. Every call blocks and
 * throws BusinessException.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeViewApi;
import com.cylarel.gch.api.resume.ResumeViewWrapper;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

public class ResumeViewService {

    public ResumeViewWrapper getInfo(String resumeId, String recordId) throws BusinessException {
        // If either id is null, the own-resume endpoint is used; for example, getInfo("5", null)
        // returns the same result as getInfo().
        if (resumeId == null || recordId == null) {
            return RestAPI.call(RestAPI.api(ResumeViewApi.class).viewInfo());
        }
        // Reached only when both ids are non-null; both are passed to viewOthersInfo.
        return RestAPI.call(RestAPI.api(ResumeViewApi.class).viewOthersInfo(resumeId, recordId));
    }

    public ResumeViewWrapper getInfo() throws BusinessException {
        // Delegates with two nulls, which always takes the own-resume branch above.
        return getInfo(null, null);
    }


    public void submitInfo(ResumeViewWrapper resumeViewWrapper) throws BusinessException {
        // The wrapper type that getInfo returns is also the submit payload, flattened with
        // DATE_YM.
        Map<String, Object> map = MapUtils.<ResumeViewWrapper>objectToMap(resumeViewWrapper, MapUtils.DATE_YM);
        RestAPI.call(RestAPI.api(ResumeViewApi.class).viewInfo(map));
    }

    /**
     * 简历投递状态
     *
     * @param applicationId
     * @param status
     * @throws BusinessException
     */
    public void rejectInfo(int applicationId, String status) throws BusinessException {
        // The application id and status string go straight to the API with no map conversion.
        RestAPI.call(RestAPI.api(ResumeViewApi.class).rejectInfo(applicationId, status));
    }

}
