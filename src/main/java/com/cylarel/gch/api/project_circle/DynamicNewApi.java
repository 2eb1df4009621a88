/*
 * Retrofit declarations for tweet endpoints, each parsed into ResponseDto of DynamicNewWrapper:
 * list, likes on tweets and comments, detail, comments, hot comments, history, favorites, likers
 * and deletion. Form POSTs send a map or single fields as the body, while GETs put maps into the
 * query string. myFavorite is a GET here but a form POST in PostApi. deleteEntity sends an
 * entityType field that names what the path id refers to.
 */
package com.cylarel.gch.api.project_circle;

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

/**
 * starList pages with one int form field, so page 2 is sent as page=2 in the POST body. String ids
 * are path-encoded and placed into the URL.
 */
public interface DynamicNewApi {


    /**
     * 动态列表
     */
    @FormUrlEncoded
    @POST("/api/tweet")
    Call<ResponseDto<DynamicNewWrapper>> getallTweet(@FieldMap Map<String, Object> data);

    /**
     * 点赞
     */
   @GET("/api/tweet/star/{id}")
    Call<ResponseDto<DynamicNewWrapper>> dynamicstar(@Path("id") String id);
    /**
     * 取消点赞
     */
    @GET("/api/tweet/unstar/{id}")
    Call<ResponseDto<DynamicNewWrapper>> dynamicunstar(@Path("id") String id);

    /**
     * 动态详情
     */
    @GET("/api/tweet/{id}")
    Call<ResponseDto<DynamicNewWrapper>> dynamicDetail(@Path("id") String id);

    /**
     * 添加评论
     */
    @FormUrlEncoded
    @POST("/api/tweet/comment")
    Call<ResponseDto<DynamicNewWrapper>> addComment(@FieldMap Map<String, Object> map);
    /**
     * 动态更多评论
     */
    @GET("/api/tweet/{id}/comment")
    Call<ResponseDto<DynamicNewWrapper>> moreComment(@Path("id") String id, @QueryMap Map<String, Object> data );
    /**
     * 动态热门评论
     */
    @GET("/api/tweet/{id}/hotComment")
    Call<ResponseDto<DynamicNewWrapper>> hotComment(@Path("id") String id);
    /**
     * 动态评论点赞
     */
    @GET("/api/tweet/comment/star/{id}")
    Call<ResponseDto<DynamicNewWrapper>> dynamicCommentstar(@Path("id") String id);
    /**
     * 动态评论取消点赞
     */
    @GET("/api/tweet/comment/unstar/{id}")
    Call<ResponseDto<DynamicNewWrapper>> dynamicCommentunstar(@Path("id") String id);


 /**
     * 我的历史记录
     */
    @FormUrlEncoded
    @POST("/api/user/myHistory")
    Call<ResponseDto<DynamicNewWrapper>> myHistory(@FieldMap Map<String, Object> data);
    /**
     * 我的收藏主页
     */
    @GET("/api/user/myFavorite")
    Call<ResponseDto<DynamicNewWrapper>> myFavorite(@QueryMap Map<String, Object> data);

    /**
     * 点赞用户列表
     */
    @FormUrlEncoded
    @POST("/api/tweet/{id}/stars")
    Call<ResponseDto<DynamicNewWrapper>> starList(@Path("id") String id, @Field("page") int page);
    /**
     * 删除动态或文章
     */
    @FormUrlEncoded
    @POST("/api/user/delete/entity/{id}")
    Call<ResponseDto<DynamicNewWrapper>> deleteEntity(@Path("id") String id, @Field("entityType") String entityType);
}
