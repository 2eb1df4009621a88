/*
 * Sends a report about an object to the server.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.AccusationApi;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

/**
 * 描述：举报服务
 **/
public class AccusationService {

    /**
     * 描述：举报 entityId/entityType 指向的对象，附带原因
     **/
    public void submitInfo(ProjectEntity entity) throws BusinessException {
        // The entity's public fields (entityId, entityType and reason) become the form entries.
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YM);
        // Blocks until the server answers; a failure surfaces as BusinessException.
        RestAPI.call(RestAPI.api(AccusationApi.class).submitInfo(map));
    }
}
