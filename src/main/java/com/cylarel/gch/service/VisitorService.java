/*
 * Requests one page of the visitor list from VisitorApi and returns the VisitorWrapper produced by
 * RestAPI.call.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.visitor.VisitorApi;
import com.cylarel.gch.api.visitor.VisitorWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

public class VisitorService {

    /**
     * 描述：访客列表
     **/
    public VisitorWrapper myVisitorList(int page) throws BusinessException {
        // A fresh DynamicOut serves only to carry the page number. Its other fields keep their
        // defaults and go through MapUtils.objectToMap like any other request object.
        DynamicOut dynamicOut = new DynamicOut();
        dynamicOut.page = page;
        Map<String, Object> map = MapUtils.objectToMap(dynamicOut, MapUtils.DATE_YM);
        Call<ResponseDto<VisitorWrapper>> call = RestAPI.api(VisitorApi.class).visitorList(map);
        return RestAPI.call(call);
    }
}
