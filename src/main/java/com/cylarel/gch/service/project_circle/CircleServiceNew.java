/*
 * Handles circle operations against the newer CircleNewApi and returns CircleNewWrapper payloads.
 * Some calls (tags, circle home, creating a circle) still go to CircleApi and return
 * CircleWrapper. Blocking methods run their call through RestAPI.call and throw BusinessException,
 * while circleIntro hands its call and a callback to RetrofitAPI.execute. CircleService.myCircles
 * gets its data from myCircles here.
 */
package com.cylarel.gch.service.project_circle;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.CircleApi;
import com.cylarel.gch.api.project_circle.CircleNewApi;
import com.cylarel.gch.api.project_circle.CircleNewWrapper;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.CircleListOut;
import com.cylarel.gch.entity.project_circle.PublishDynamic;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

public class CircleServiceNew {

    /**
     * 已加入的朋友圈
     */
    public CircleNewWrapper myCircles() throws BusinessException {
        // The API method is myCircle, and the returned wrapper carries both follows and
        // allCircles, which CircleService.myCircles splits apart.
        Call<ResponseDto<CircleNewWrapper>> call = RestAPI.api(CircleNewApi.class).myCircle();
        return RestAPI.call(call);
    }

    /**
     * 广场动态
     */
    public CircleNewWrapper allCircles(CircleListOut circleListOut) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(circleListOut, MapUtils.DATE_YM);
        Call<ResponseDto<CircleNewWrapper>> call = RestAPI.api(CircleNewApi.class).allCircles(map);
        return RestAPI.call(call);
    }

    /**
     * 所有标签
     */
    public CircleWrapper getAlltags() throws BusinessException {
        // This goes to the same CircleApi method as CircleService.getAlltags and returns the same
        // CircleWrapper type.
        Call<ResponseDto<CircleWrapper>> call = RestAPI.api(CircleApi.class).getAlltags();
        return RestAPI.call(call);
    }

    /**
     * 圈子首页
     */
    public CircleWrapper getcircleHome(String id) throws BusinessException {
        Call<ResponseDto<CircleWrapper>> call = RestAPI.api(CircleApi.class).getcircleHome(id);
        return RestAPI.call(call);
    }

    /**
     * 关注圈子
     */
    public CircleNewWrapper followCircle(String id) throws BusinessException {
        Call<ResponseDto<CircleNewWrapper>> call = RestAPI.api(CircleNewApi.class).followCircle(id);
        return RestAPI.call(call);
    }

    /**
     * 取消关注圈子
     */
    public CircleNewWrapper unFollowCircle(String id) throws BusinessException {
        Call<ResponseDto<CircleNewWrapper>> call = RestAPI.api(CircleNewApi.class).unFollowCircle(id);
        return RestAPI.call(call);
    }

    /**
     * 创建圈子
     */
    public CircleWrapper addCircle(PublishDynamic publishDynamic) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(publishDynamic, MapUtils.DATE_YM);
        // Creation still posts through CircleApi with DATE_YM-formatted fields, matching
        // CircleService.addCircle.
        Call<ResponseDto<CircleWrapper>> call = RestAPI.api(CircleApi.class).addCircle(map);
        return RestAPI.call(call);
    }

    /**
     * 圈子介绍
     */
    public Call<ResponseDto<CircleNewWrapper>> circleIntro(String id, RetrofitAPI.MyCallback<ResponseDto<CircleNewWrapper>> myCallback) {
        Call<ResponseDto<CircleNewWrapper>> call = RetrofitAPI.api(CircleNewApi.class).circleIntro(id);
        // This is the only callback-based method here. The result goes to myCallback, and whatever
        // RetrofitAPI.execute returns is handed back to the caller.
        return RetrofitAPI.execute(call, myCallback);
    }

    /**
     * 成员
     */
    public CircleNewWrapper circleMember(String id) throws BusinessException {
        Call<ResponseDto<CircleNewWrapper>> call = RestAPI.api(CircleNewApi.class).circleMember(id);
        return RestAPI.call(call);
    }

    public CircleNewWrapper myFollowCircles() throws BusinessException {
        // Unlike myCircles, this reads the followed circles from their own CircleNewApi endpoint.
        Call<ResponseDto<CircleNewWrapper>> call = RestAPI.api(CircleNewApi.class).myFollowCircles();
        return RestAPI.call(call);
    }

}
