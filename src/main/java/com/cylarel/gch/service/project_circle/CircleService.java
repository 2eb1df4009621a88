/*
 * Provides the older circle service. Most methods call CircleApi through RestAPI.call and return
 * CircleWrapper payloads, throwing BusinessException on failure. myCircles instead goes through
 * CircleServiceNew and converts its CircleNewWrapper into the CircleWrapper layout used by the
 * other methods. Request objects are flattened into maps with MapUtils and DATE_YM.
 */
package com.cylarel.gch.service.project_circle;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.project_circle.CircleApi;
import com.cylarel.gch.api.project_circle.CircleNewWrapper;
import com.cylarel.gch.api.project_circle.CircleWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.Circle;
import com.cylarel.gch.entity.project_circle.CircleType;
import com.cylarel.gch.entity.project_circle.CircleIntroduceOut;
import com.cylarel.gch.entity.project_circle.CircleListOut;
import com.cylarel.gch.entity.project_circle.PublishDynamic;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;

public class CircleService {

    /**
     * 已加入的朋友圈
     * GET /api/circle answers in CircleNewWrapper's shape (follows is one CircleType); the older
     * screens read the followed circles as a list, and the city ("T") and project ("G") circles.
     */
    public CircleWrapper myCircles() throws BusinessException {
        CircleNewWrapper reply = new CircleServiceNew().myCircles();
        // A null reply from the new service is passed on as null rather than as an empty wrapper.
        if (reply == null) return null;
        CircleWrapper wrapper = new CircleWrapper();
        // The follows list is taken by reference from the reply's CircleType, not copied, and a
        // missing follows entry becomes an empty list.
        wrapper.follows = reply.follows == null ? new ArrayList<Circle>() : reply.follows.circles;
        wrapper.cities = new ArrayList<>();
        wrapper.projects = new ArrayList<>();
        // Each CircleType's circles are appended by code, so several types with the same code
        // merge. For example, types T(2), G(3) and X(1) give 2 cities and 3 projects, and the X
        // circles are dropped.
        for (CircleType type : reply.allCircles) {
            if ("T".equals(type.code)) wrapper.cities.addAll(type.circles);
            else if ("G".equals(type.code)) wrapper.projects.addAll(type.circles);
        }
        return wrapper;
    }

    /**
     * 广场动态
     */
    public CircleWrapper allCircles(CircleListOut circleListOut) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(circleListOut, MapUtils.DATE_YM);
        Call<ResponseDto<CircleWrapper>> call = RestAPI.api(CircleApi.class).allCircles(map);
        return RestAPI.call(call);
    }

    /**
     * 所有标签
     */
    public CircleWrapper getAlltags() throws BusinessException {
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
    public CircleWrapper followCircle(String id) throws BusinessException {
        Call<ResponseDto<CircleWrapper>> call = RestAPI.api(CircleApi.class).followCircle(id);
        return RestAPI.call(call);
    }

    /**
     * 取消关注圈子
     */
    public CircleWrapper unFollowCircle(String id) throws BusinessException {
        Call<ResponseDto<CircleWrapper>> call = RestAPI.api(CircleApi.class).unFollowCircle(id);
        return RestAPI.call(call);
    }

    /**
     * 创建圈子
     */
    public CircleWrapper addCircle(PublishDynamic publishDynamic) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(publishDynamic, MapUtils.DATE_YM);
        Call<ResponseDto<CircleWrapper>> call = RestAPI.api(CircleApi.class).addCircle(map);
        return RestAPI.call(call);
    }

    /**
     * 修改圈子
     */
    public CircleWrapper circleIntro(CircleIntroduceOut circleIntroduceOut) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(circleIntroduceOut, MapUtils.DATE_YM);
        // The id is read from the request object for the first argument, and the same object is
        // also flattened into the map.
        Call<ResponseDto<CircleWrapper>> call = RestAPI.api(CircleApi.class).circleIntro(circleIntroduceOut.id,map);
        return RestAPI.call(call);
    }

}
