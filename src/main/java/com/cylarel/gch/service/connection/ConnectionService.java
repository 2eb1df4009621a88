/*
 * Makes blocking calls to ConnectionApi to find, add and manage friends and to read their
 * activity. Each method builds a Retrofit call, runs it with RestAPI.call and returns the
 * ConnectionWrapper payload, throwing BusinessException on failure. Request objects (SearchFriend,
 * AddFriend, DynamicOut) are flattened into maps with MapUtils and DATE_YM, while the other
 * methods pass a single id straight through. Friend lookup is keyed by user id, but accepting,
 * rejecting and deleting are keyed by a relation id, so those three need the relation's id and not
 * the friend's user id.
 */
package com.cylarel.gch.service.connection;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.connection.ConnectionApi;
import com.cylarel.gch.api.connection.ConnectionWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.connection.AddFriend;
import com.cylarel.gch.entity.connection.SearchFriend;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

public class ConnectionService {


    public ConnectionWrapper getFrindById(String userId) throws BusinessException {
        Call<ResponseDto<ConnectionWrapper>> call = RestAPI.api(ConnectionApi.class).getFriendById(userId);
        return RestAPI.call(call);
    }

    /**
     * 查询朋友
     */
    public ConnectionWrapper friendSearch(SearchFriend searchFriend) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(searchFriend, MapUtils.DATE_YM);
        Call<ResponseDto<ConnectionWrapper>> call = RestAPI.api(ConnectionApi.class).friendSearch(map);
        return RestAPI.call(call);
    }

    /**
     * 新增好友
     */
    public ConnectionWrapper addFrind(AddFriend addFriend) throws BusinessException {
        // The AddFriend fields are sent as a map, and the reply comes back as the same
        // ConnectionWrapper type that every other method here returns.
        Map<String, Object> map = MapUtils.objectToMap(addFriend, MapUtils.DATE_YM);
        Call<ResponseDto<ConnectionWrapper>> call = RestAPI.api(ConnectionApi.class).addFrind(map);
        return RestAPI.call(call);
    }

    /**
     * 同意好友请求
     */
    public ConnectionWrapper agreeAddFrind(String relationId) throws BusinessException {
        Call<ResponseDto<ConnectionWrapper>> call = RestAPI.api(ConnectionApi.class).agreeAddFrind(relationId);
        return RestAPI.call(call);
    }

    /**
     * 拒绝好友请求
     */
    public ConnectionWrapper rejectAddFrind(String relationId) throws BusinessException {
        Call<ResponseDto<ConnectionWrapper>> call = RestAPI.api(ConnectionApi.class).rejectAddFrind(relationId);
        return RestAPI.call(call);
    }

    /**
     * 获得我的朋友信息
     */
    public ConnectionWrapper getAllMyFriends() throws BusinessException {
        Call<ResponseDto<ConnectionWrapper>> call = RestAPI.api(ConnectionApi.class).getAllMyFriends();
        return RestAPI.call(call);
    }

    /**
     * 获得我的朋友动态信息
     */
    public ConnectionWrapper getMyFriendsDynamic(DynamicOut dynamicOut) throws BusinessException {
        // Paging and filter fields for the friends' feed come from DynamicOut, the same request
        // type that UserService and VisitorService use.
        Map<String, Object> map = MapUtils.objectToMap(dynamicOut, MapUtils.DATE_YM);
        Call<ResponseDto<ConnectionWrapper>> call = RestAPI.api(ConnectionApi.class).getMyFriendsDynamic(map);
        return RestAPI.call(call);
    }

    /**
     * 删除朋友
     */
    public ConnectionWrapper deleteFriend(String relationId) throws BusinessException {
        Call<ResponseDto<ConnectionWrapper>> call = RestAPI.api(ConnectionApi.class).deleteFriend(relationId);
        return RestAPI.call(call);
    }


}
