/*
 * Wraps LabourApi calls through RestAPI: a search list, a single record by id, and update and
 * insert of a LabourVO. Search objects are flattened with MapUtils.DATE_YMD, while records being
 * written use MapUtils.DATE_YM. No state is held between calls.
 */
package com.cylarel.gch.service.work;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.work.LabourApi;
import com.cylarel.gch.api.work.LabourVOWraper;
import com.cylarel.gch.api.work.LabourWraper;
import com.cylarel.gch.entity.work.LabourSearchVO;
import com.cylarel.gch.entity.work.LabourVO;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

/**
 * 劳务相关的服务
 */
public class LabourService {

    /**
     * 返回劳务信息列表
     *
     * @param entity
     * @return
     * @throws BusinessException
     */
    public LabourWraper getInfo(LabourSearchVO entity) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YMD);
        return RestAPI.call(RestAPI.api(LabourApi.class).getInfo(map));
    }

    /**
     * This overload fetches one record by id and returns a LabourVOWraper rather than the list
     * wrapper returned by the search overload.
     */
    public LabourVOWraper getInfo(String id) throws BusinessException {
        return RestAPI.call(RestAPI.api(LabourApi.class).getInfo(id));
    }

    /**
     * 修改劳务信息
     *
     * @param entity
     * @throws BusinessException
     */
    public void update(LabourVO entity) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YM);
        // The returned value is discarded, so the caller learns of failure only through the
        // BusinessException this method declares.
        RestAPI.call(RestAPI.api(LabourApi.class).update(map));
    }

    /**
     * 新增劳务信息
     *
     * @param entity
     * @throws BusinessException
     */
    public void insert(LabourVO entity) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YM);
        // Insert builds its map the same way as update and also ignores the result.
        RestAPI.call(RestAPI.api(LabourApi.class).insert(map));
    }
}
