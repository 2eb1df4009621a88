/*
 * Retrofit declarations for user and friend endpoints: login, heartbeat, profile update and read,
 * homepage, comments, people search, follow and unfollow, and follow and fan lists. Most calls
 * share UserWrapper as the reply type. Heartbeat and update reply with a bare DataDto.
 */
package com.cylarel.gch.api.user;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface UserApi {

    /**
     * Form-encoded login that sends the two values as the fields mobile and code.
     */
    @FormUrlEncoded
    @POST("/api/user/login")
    Call<ResponseDto<UserWrapper>> login(@Field("mobile") String mobile, @Field("code") String code);

    @GET("/api/user/heartbeat")
    Call<ResponseDto<DataDto>> heartbeat();

    /**
     * Form body built from the map's entries, such as the map that UserPostDto.of returns.
     */
    @FormUrlEncoded
    @POST("/api/user/update")
    Call<ResponseDto<DataDto>> update(@FieldMap Map<String, Object> params);

    @GET("/api/user")
    Call<ResponseDto<UserWrapper>> info();

    @GET("/api/user/{id}/homepage")
    Call<ResponseDto<UserWrapper>> persondata(@Path("id") String userId);

    /**
     * The id goes into the path, and the map's entries are posted as form fields.
     */
    @FormUrlEncoded
    @POST("/api/user/{id}/comments")
    Call<ResponseDto<UserWrapper>> getUserComments(@Path("id") String id , @FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("/api/user/search")
    Call<ResponseDto<UserWrapper>> searchPeople(@FieldMap Map<String, Object> params);


    /**
     * Follow and unfollow are plain GETs that carry the other user's id in the path.
     */
    @GET("/api/friend/follow/{id}")
    Call<ResponseDto<UserWrapper>> followFriend(@Path("id") String otherId);

    @GET("/api/friend/unfollow/{id}")
    Call<ResponseDto<UserWrapper>> unFollowFriend(@Path("id") String otherId);

    /**
     * Both list calls put the user id in the path and the map's entries in the query string.
     */
    @GET("/api/friend/{id}/follows")
    Call<ResponseDto<UserWrapper>> myFollowList(@Path("id") String userId ,@QueryMap Map<String, Object> params);

    @GET("/api/friend/{id}/fans")
    Call<ResponseDto<UserWrapper>> myFansList(@Path("id") String userId ,@QueryMap Map<String, Object> params);

}
