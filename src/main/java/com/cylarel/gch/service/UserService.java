/*
 * Wraps the user endpoints of UserApi in two styles. Methods that return a value build the call
 * through RestAPI and hand it to RestAPI.call, which yields the payload or throws
 * BusinessException. Methods that take a MyCallback build the call through RetrofitAPI and pass it
 * with the callback to RetrofitAPI.execute, returning a Call the caller can keep or cancel. Paging
 * and search objects are flattened with MapUtils using DATE_YM, and the class holds no state
 * besides its log tag.
 */
package com.cylarel.gch.service;

import android.util.Log;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.user.UserApi;
import com.cylarel.gch.api.user.UserPostDto;
import com.cylarel.gch.api.user.UserWrapper;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.entity.user.UserDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

/**
 * 描述：用户服务
 **/
public class UserService {

    /**
     * Class.toString adds a "class " prefix, so the tag reads "===class
     * com.cylarel.gch.service.UserService===".
     */
    public static final String LOG_TAG = "===" + String.valueOf(UserService.class) + "===";


    /**
     * 描述：我的信息
     **/
    public UserDto info() throws BusinessException {
        Call<ResponseDto<UserWrapper>> call = RestAPI.api(UserApi.class).info();
        UserWrapper wrapper = RestAPI.call(call);
        // Only the user field of the wrapper is returned; persondata reads the homepage field of
        // the same wrapper type instead.
        return wrapper.user;
    }


    public UserDto persondata(String id) throws BusinessException {
        Call<ResponseDto<UserWrapper>> call = RestAPI.api(UserApi.class).persondata(id);
        UserWrapper wrapper = RestAPI.call(call);
        // This uses the same wrapper type as info, but another user's profile is read from the
        // homepage field.
        return wrapper.homepage;
    }

    public Call<ResponseDto<UserWrapper>> myFollowList(String id, CommendPager commendPager, RetrofitAPI.MyCallback<ResponseDto<UserWrapper>> callback){
        Map<String, Object> map = MapUtils.objectToMap(commendPager, MapUtils.DATE_YM);
        Call<ResponseDto<UserWrapper>> call = RetrofitAPI.api(UserApi.class).myFollowList(id,map);
        // The callback receives the result, and the Call created above is returned so the caller
        // can cancel the pending request.
        RetrofitAPI.execute(call, callback);
        return call;
    }

    public Call<ResponseDto<UserWrapper>> myFansList(String id, CommendPager commendPager, RetrofitAPI.MyCallback<ResponseDto<UserWrapper>> callback){
        Map<String, Object> map = MapUtils.objectToMap(commendPager, MapUtils.DATE_YM);
        Call<ResponseDto<UserWrapper>> call = RetrofitAPI.api(UserApi.class).myFansList(id,map);
        RetrofitAPI.execute(call, callback);
        return call;
    }

    public Call<ResponseDto<UserWrapper>> searchPeople(DynamicOut dynamicOut , RetrofitAPI.MyCallback<ResponseDto<UserWrapper>> callback){
        Map<String, Object> map = MapUtils.objectToMap(dynamicOut, MapUtils.DATE_YM);
        Call<ResponseDto<UserWrapper>> call = RetrofitAPI.api(UserApi.class).searchPeople(map);
        // Unlike myFollowList and myFansList, this returns whatever RetrofitAPI.execute returns
        // rather than the local call.
        return RetrofitAPI.execute(call, callback);
    }

    public UserWrapper followFriend(String userId) throws BusinessException {
        Call<ResponseDto<UserWrapper>> call = RestAPI.api(UserApi.class).followFriend(userId);
        return RestAPI.call(call);
    }

    public UserWrapper unFollowFriend(String userId) throws BusinessException {
        Call<ResponseDto<UserWrapper>> call = RestAPI.api(UserApi.class).unFollowFriend(userId);
        return RestAPI.call(call);
    }


    /**
     * 描述：登录系统
     **/
    public UserDto login(String mobile, String code) throws BusinessException {
        Call<ResponseDto<UserWrapper>> call = RestAPI.api(UserApi.class).login(mobile, code);
        UserWrapper wrapper = RestAPI.call(call);
        UserDto user = wrapper.user;
        // The session arrives beside the user in the wrapper, so it is copied onto the UserDto.
        // When the server sends no user, null is returned and the session is not kept.
        if (user != null) {
            user.setSession(wrapper.session);
        }
        return user;
    }


    /**
     * 描述：修改
     **/
    public void update(UserDto user) throws BusinessException {
        Call<ResponseDto<DataDto>> call = RestAPI.api(UserApi.class).update(UserPostDto.of(user));
        // The response payload is discarded, and success is shown only by returning without a
        // BusinessException.
        RestAPI.call(call);
    }

    /**
     * 描述：发送心跳
     **/
    public void heartbeat() {
        // Failures never leave this method. A BusinessException is logged with its message, and
        // any other Throwable, including runtime errors, is logged whole, so callers can send
        // heartbeats without handling errors.
        try {
            Call<ResponseDto<DataDto>> call = RestAPI.api(UserApi.class).heartbeat();
            RestAPI.call(call);
        } catch (BusinessException e) {
            Log.w(LOG_TAG, e.getMessage());
        } catch (Throwable throwable) {
            Log.w(LOG_TAG, "通信错误:" + throwable);
        }
    }

    /**
     * 用户动态
     */
    public Call<ResponseDto<UserWrapper>> getUserComments(String id, DynamicOut dynamicOut, RetrofitAPI.MyCallback<ResponseDto<UserWrapper>> callback) {
        Map<String, Object> map = MapUtils.objectToMap(dynamicOut, MapUtils.DATE_YM);
        Call<ResponseDto<UserWrapper>> call = RetrofitAPI.api(UserApi.class).getUserComments(id, map);
        RetrofitAPI.execute(call, callback);
        return call;
    }


}
