/*
 * Retrofit declarations that reach the same circle paths as CircleApi. Most results are parsed
 * into CircleNewWrapper, but getcircleHome, addCircle and getAlltags still use CircleWrapper. It
 * adds circle members and followed circles, and its circleIntro takes only the path id. Both
 * interfaces map the same URLs, so the interface a caller picks decides which wrapper the body is
 * read into.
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

public interface CircleNewApi {
    /**
     * 圈子主页
     */
    @GET("/api/circle/{id}")
    Call<ResponseDto<CircleWrapper>> getcircleHome(@Path("id") String id);

    /**
     * 所有圈子
     */

    @GET("/api/circle/category/list")
    Call<ResponseDto<CircleNewWrapper>> allCircles(@QueryMap Map<String, Object> data );

    /**
     * 关注
     */
    @GET("/api/circle/follow/{id}")
    Call<ResponseDto<CircleNewWrapper>> followCircle(@Path("id") String id);
    /**
     * 取消关注
     */
    @GET("/api/circle/unfollow/{id}")
    Call<ResponseDto<CircleNewWrapper>> unFollowCircle(@Path("id") String id);

    /**
     * 我的圈子
     */
    @GET("/api/circle")
    Call<ResponseDto<CircleNewWrapper>> myCircle();
    /**
     * 添加话题
     */
    @FormUrlEncoded
    @POST("/api/tweet/new")
    Call<ResponseDto<CircleWrapper>> addCircle(@FieldMap Map<String, Object> map);


    /**
     * This returns CircleWrapper, not CircleNewWrapper. Both classes have a String array tags
     * field.
     */
    @GET("/api/tweet/tags")
    Call<ResponseDto<CircleWrapper>> getAlltags();

    /**
     * 圈子介绍
     */
    @GET("/api/circle/intro/{id}")
    Call<ResponseDto<CircleNewWrapper>> circleIntro(@Path("id") String id);
    /**
     * 圈子成员
     */
    @GET("/api/circle/{id}/users")
    Call<ResponseDto<CircleNewWrapper>> circleMember(@Path("id") String id);

    /**
     * This is parsed into CircleNewWrapper, whose follows is a single CircleType rather than the
     * List of Circle in CircleWrapper.
     */
    @GET("/api/circle/follows")
    Call<ResponseDto<CircleNewWrapper>> myFollowCircles();
}
