/*
 * Flattens a JobSearchVO into a parameter map with MapUtils.DATE_YMD, passes it to JobApi.getInfo
 * through RestAPI and returns the JobWraper as received. It is one stateless call and nothing is
 * cached.
 */
package com.cylarel.gch.service.work;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.work.JobApi;
import com.cylarel.gch.api.work.JobWraper;
import com.cylarel.gch.entity.work.JobSearchVO;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

/**
 * 招聘计划相关的服务
 */
public class JobService {

    /**
     * 返回招聘计划列表
     *
     * @param entity
     * @return
     * @throws BusinessException
     */
    public JobWraper getInfo(JobSearchVO entity) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YMD);
        return RestAPI.call(RestAPI.api(JobApi.class).getInfo(map));
    }
}
