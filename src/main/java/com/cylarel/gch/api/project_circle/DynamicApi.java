/*
 * Retrofit declarations for tweet endpoints: list, like and unlike, detail, adding a comment and
 * paging more comments. Each is parsed into ResponseDto of DynamicWrapper. The list and
 * add-comment calls send their maps as form-encoded POST bodies, and the others are GETs with the
 * id in the path. moreComment binds its id to the tweet_id placeholder.
 */
package com.cylarel.gch.api.project_circle;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * This covers the same tweet paths as the first methods of DynamicNewApi but reads results into
 * the smaller DynamicWrapper.
 */
public interface DynamicApi {


    /**
     * 动态列表
     */
    @FormUrlEncoded
    @POST("/api/tweet")
    Call<ResponseDto<DynamicWrapper>> getallTweet(@FieldMap Map<String, Object> data);

    /**
     * 点赞
     */
   @GET("/api/tweet/star/{id}")
    Call<ResponseDto<DynamicWrapper>> dynamicstar(@Path("id") String id);
    /**
     * 取消点赞
     */
    @GET("/api/tweet/unstar/{id}")
    Call<ResponseDto<DynamicWrapper>> dynamicunstar(@Path("id") String id);

    /**
     * 动态详情
     */
    @GET("/api/tweet/{id}")
    Call<ResponseDto<DynamicWrapper>> dynamicDetail(@Path("id") String id);

    /**
     * 添加评论
     */
    @FormUrlEncoded
    @POST("/api/tweet/comment")
    Call<ResponseDto<DynamicWrapper>> addComment(@FieldMap Map<String, Object> map);
    /**
     * 动态更多评论
     */
    @GET("/api/tweet/{tweet_id}/comment")
    Call<ResponseDto<DynamicWrapper>> moreComment(@Path("tweet_id") String id, @QueryMap Map<String, Object> data );
}
