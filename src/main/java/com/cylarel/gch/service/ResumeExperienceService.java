/*
 * Handles the resume's experience entries, which form a list. The overloads without an id read the
 * whole list or send an entry without an id. The overloads with an id read or send one entry. All
 * four calls block and throw BusinessException; writes ignore the response.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.ResumeExperienceApi;
import com.cylarel.gch.api.resume.ResumeExperienceListWrapper;
import com.cylarel.gch.api.resume.ResumeExperienceWrapper;
import com.cylarel.gch.entity.ResumeExperienceEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.List;
import java.util.Map;

public class ResumeExperienceService {

    public List<ResumeExperienceEntity> getInfo() throws BusinessException {
        ResumeExperienceListWrapper resumeExperienceListWrapper = RestAPI.call(RestAPI.api(ResumeExperienceApi.class).experienctInfo());
        // Returns the list exactly as the wrapper holds it; no copying or filtering happens here.
        return resumeExperienceListWrapper.experiences;
    }


    public void submitInfo(ResumeExperienceEntity resumeExperienceEntity) throws BusinessException {
        // Sent without an id, so it goes to the map-only experienctInfo overload.
        Map<String, Object> map = MapUtils.<ResumeExperienceEntity>objectToMap(resumeExperienceEntity, MapUtils.DATE_YM);
        RestAPI.call(RestAPI.api(ResumeExperienceApi.class).experienctInfo(map));
    }

    /**
     * Per-entry read; the wrapper's single experience field is returned rather than the list.
     */
    public ResumeExperienceEntity getInfo(String id) throws BusinessException {
        ResumeExperienceWrapper wrapper = RestAPI.call(RestAPI.api(ResumeExperienceApi.class).experienctInfo(id));
        return wrapper.experience;
    }


    public void submitInfo(String id, ResumeExperienceEntity resumeExperienceEntity) throws BusinessException {
        // Same DATE_YM flattening as the id-less submit; the id travels as a separate argument.
        Map<String, Object> map = MapUtils.<ResumeExperienceEntity>objectToMap(resumeExperienceEntity, MapUtils.DATE_YM);
        RestAPI.call(RestAPI.api(ResumeExperienceApi.class).experienctInfo(id, map));
    }

}
