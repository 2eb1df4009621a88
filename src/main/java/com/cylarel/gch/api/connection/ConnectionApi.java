/*
 * Declares the Retrofit endpoints for friends: listing, lookup, deletion, friend requests with
 * agree and reject, search, and friends' tweets. The @QueryMap methods put their map into the URL
 * query string, and addFrind sends its map as a form body. The remaining methods carry only the
 * {id} path segment.
 */
package com.cylarel.gch.api.connection;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface ConnectionApi {

    @GET("/api/friend")
    Call<ResponseDto<ConnectionWrapper>> getAllMyFriends();

    @GET("/api/tweet/friends")
    Call<ResponseDto<ConnectionWrapper>> getMyFriendsDynamic(@QueryMap Map<String, Object> map);

    @GET("/api/friend/{id}")
    Call<ResponseDto<ConnectionWrapper>> getFriendById(@Path("id") String id);

    /**
     * Deletion is a GET request with the friend id in the path, so no body is sent.
     */
    @GET("/api/friend/delete/{id}")
    Call<ResponseDto<ConnectionWrapper>> deleteFriend(@Path("id") String id);

    @FormUrlEncoded
    @POST("/api/friend/ask")
    Call<ResponseDto<ConnectionWrapper>> addFrind(@FieldMap Map<String, Object> field);

    @GET("/api/friend/agree/{id}")
    Call<ResponseDto<ConnectionWrapper>> agreeAddFrind(@Path("id") String id);

    @GET("/api/friend/reject/{id}")
    Call<ResponseDto<ConnectionWrapper>> rejectAddFrind(@Path("id") String id);

    @GET("/api/friend/search")
    Call<ResponseDto<ConnectionWrapper>> friendSearch(@QueryMap Map<String, Object> map);

}
