/*
 * Retrofit declarations for article endpoints: listing, detail, adding comments, liking and
 * unliking comments, hot and paged comments, history and favorites. Every method returns an
 * unexecuted Call whose body is parsed as ResponseDto of Postwrapper, and the caller picks the
 * field that matches the endpoint. Likes are plain GETs with the comment id in the path.
 */
package com.cylarel.gch.api.post;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface PostApi {
    /**
     * FieldMap needs FormUrlEncoded, so the map entries are sent as a form body of the POST, not
     * as query parameters.
     */
    @FormUrlEncoded
    @POST("/api/post")
    Call<ResponseDto<Postwrapper>> postList(@FieldMap Map<String, Object> data);
    /**
     * 获取文章详情接口
     */
    @GET("/api/post/{id}")
    Call<ResponseDto<Postwrapper>> getPostDetail(@Path("id") String id);
    /**
     * 添加评论接口
     */
    @FormUrlEncoded
    @POST("/api/post/comment")
    Call<ResponseDto<Postwrapper>> addComment(@FieldMap Map<String, Object> data);


    /**
     * 文章评论点赞
     */

    @GET("/api/post/comment/star/{id}")
    Call<ResponseDto<Postwrapper>> dynamicCommentstar(@Path("id") String id);
    /**
     * 文章评论取消点赞
     */
    @GET("/api/post/comment/unstar/{id}")
    Call<ResponseDto<Postwrapper>> dynamicCommentunstar(@Path("id") String id);
    /**
     * 文章热门评论
     */
    @GET("/api/post/{id}/hotComment")
    Call<ResponseDto<Postwrapper>> hotComment(@Path("id") String id);
    /**
     * 文章更多评论
     */
    @GET("/api/post/{id}/comment")
    Call<ResponseDto<Postwrapper>> moreComment(@Path("id") String id,@QueryMap Map<String, Object> options);
    /**
     * 我的历史记录
     */
    @FormUrlEncoded
    @POST("/api/user/myHistory")
    Call<ResponseDto<Postwrapper>> myHistory(@FieldMap Map<String, Object> data);
    /**
     * 我的收藏主页
     */
    @FormUrlEncoded
    @POST("/api/user/myFavorite")
    Call<ResponseDto<Postwrapper>> myFavorite(@FieldMap Map<String, Object> data);
}
