/*
 * Calls MyJobApi through RestAPI for the current user's recruitment plans: a paged list,
 * refreshing one plan by id, and the paged resume list for one plan. No state is held between
 * calls.
 */
package com.cylarel.gch.service.work;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.work.MyJobApi;
import com.cylarel.gch.api.work.MyJobResumeWraper;
import com.cylarel.gch.api.work.MyJobWraper;
import com.cylarel.gch.service.exception.BusinessException;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的招聘计划相关的服务
 */
public class MyJobService {

    /**
     * 返回我的招聘计划列表
     *
     * @param page
     * @return
     * @throws BusinessException
     */
    public MyJobWraper getInfo(Integer page) throws BusinessException {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null page leaves the map empty, so no page parameter is sent at all.
        if (page != null) {
            map.put("page", page);
        }
        return RestAPI.call(RestAPI.api(MyJobApi.class).getInfo(map));
    }

    /**
     * 刷新招聘计划
     *
     * @param id
     * @throws BusinessException
     */
    public void refreshInfo(String id) throws BusinessException {
        // The call's result is discarded; only a BusinessException reaches the caller.
        RestAPI.call(RestAPI.api(MyJobApi.class).refreshInfo(id));
    }

    /**
     * 获取简历列表
     * @param id
     * @param page
     * @return
     * @throws BusinessException
     */
    public MyJobResumeWraper resumeInfo(String id, int page) throws BusinessException {
        // Here page is a primitive int and is always sent, unlike getInfo where it may be left
        // out.
        return RestAPI.call(RestAPI.api(MyJobApi.class).resumeInfo(id, page));
    }
}
