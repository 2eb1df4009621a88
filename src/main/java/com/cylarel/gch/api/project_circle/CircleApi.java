/*
 * Retrofit declarations for circle endpoints: circle home, category list, follow and unfollow, the
 * user's circles, posting a topic, tags and circle intro. Each method returns an unexecuted Call
 * whose body is parsed as ResponseDto of CircleWrapper. Follow and unfollow are plain GETs with
 * the id in the path. circleIntro sends its map as query parameters.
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

public interface CircleApi {
    /**
     * 圈子主页
     */
    @GET("/api/circle/{id}")
    Call<ResponseDto<CircleWrapper>> getcircleHome(@Path("id") String id);

    /**
     * 所有圈子
     */

    @GET("/api/circle/category/list")
    Call<ResponseDto<CircleWrapper>> allCircles(@QueryMap Map<String, Object> data );

    /**
     * 关注
     */
    @GET("/api/circle/follow/{id}")
    Call<ResponseDto<CircleWrapper>> followCircle(@Path("id") String id);
    /**
     * 取消关注
     */
    @GET("/api/circle/unfollow/{id}")
    Call<ResponseDto<CircleWrapper>> unFollowCircle(@Path("id") String id);

    /**
     * 我的圈子
     */
    @GET("/api/circle")
    Call<ResponseDto<CircleWrapper>> myCircle();
    /**
     * 添加话题
     */
    @FormUrlEncoded
    @POST("/api/tweet/new")
    Call<ResponseDto<CircleWrapper>> addCircle(@FieldMap Map<String, Object> map);


    /**
     * This takes no parameters and is parsed into CircleWrapper, whose tags field is a String
     * array.
     */
    @GET("/api/tweet/tags")
    Call<ResponseDto<CircleWrapper>> getAlltags();

    /**
     * 圈子介绍
     */
    @GET("/api/circle/intro/{id}")
    Call<ResponseDto<CircleWrapper>> circleIntro(@Path("id") String id,@QueryMap Map<String, Object> data );
}
