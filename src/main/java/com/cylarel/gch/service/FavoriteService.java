/*
 * Toggles a favourite on the server.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.resume.FavoriteApi;
import com.cylarel.gch.entity.ProjectEntity;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

/**
 * 描述：收藏服务
 **/
public class FavoriteService {

    /**
     * 描述：收藏或取消收藏(同一个请求，服务器切换状态)
     **/
    public void submitInfo(ProjectEntity entity) throws BusinessException {
        // The entity's public fields become form keys, the same conversion used for reports.
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YM);
        // A single request serves both adding and removing; it blocks and throws BusinessException
        // on failure.
        RestAPI.call(RestAPI.api(FavoriteApi.class).submitInfo(map));
    }
}
