/*
 * Makes blocking calls to BuildingApi to look up, list, create and change buildings. Each method
 * builds a Retrofit call and passes it to RestAPI, returning the unwrapped payload, or nothing for
 * insert and update. Failures surface as BusinessException. Search objects are flattened with
 * DATE_YMD, while BuildingEntity bodies use DATE_YM.
 */
package com.cylarel.gch.service.building;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.building.BuildingApi;
import com.cylarel.gch.api.building.BuildingEntityWraper;
import com.cylarel.gch.api.building.BuildingWraper;
import com.cylarel.gch.entity.BuildingEntity;
import com.cylarel.gch.entity.BuildingSearchVO;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class BuildingService {


    /**
     * 描述：建筑详情
     **/
    public BuildingWraper getInfo(BuildingSearchVO entity) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YMD);
        Call<ResponseDto<BuildingWraper>> call = RestAPI.api(BuildingApi.class).buildingInfo(map);
        return RestAPI.call(call);
    }

    /**
     * 描述：检索建筑
     **/
    public List<BuildingEntity> listSettled() throws BusinessException {
        Call<ResponseDto<BuildingWraper>> call = RestAPI.api(BuildingApi.class).settled();
        // This is the only method in the class that goes through RestAPI.callNoRelogin instead of
        // RestAPI.call.
        BuildingWraper wrapper = RestAPI.callNoRelogin(call);
        return wrapper.buildings;
    }

    /**
     * 建筑详情
     */
    public BuildingEntityWraper getInfo(String id, Double longitude, Double latitude) throws BusinessException {
        Map<String, Object> map = new HashMap<>();
        // Coordinates are optional, and a null one is left out of the map rather than sent empty.
        // For example, longitude 120.5 with latitude null gives a map holding only longitude.
        if (longitude != null) {
            map.put("longitude", longitude);
        }
        if (latitude != null) {
            map.put("latitude", latitude);
        }
        Call<ResponseDto<BuildingEntityWraper>> call = RestAPI.api(BuildingApi.class).buildingInfo(id, map);
        return RestAPI.call(call);
    }

    /**
     * 新建建筑
     *
     * @param entity 模型
     */
    public void insert(BuildingEntity entity) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YM);
        Call<ResponseDto<DataDto>> call = RestAPI.api(BuildingApi.class).insert(map);
        // The payload is ignored, and returning normally means the insert succeeded.
        RestAPI.call(call);
    }

    /**
     * 建筑修改
     *
     * @param entity 模型
     */
    public void update(BuildingEntity entity) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(entity, MapUtils.DATE_YM);
        Call<ResponseDto<DataDto>> call = RestAPI.api(BuildingApi.class).update(map);
        RestAPI.call(call);
    }


}
