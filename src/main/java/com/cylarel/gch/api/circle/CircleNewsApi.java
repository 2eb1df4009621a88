/*
 * Declares the Retrofit endpoints for circle posts: listing, channels, one post, comments, and
 * starring of posts and comments. The @FormUrlEncoded methods send their fields as a form body,
 * and Retrofit rejects a null value inside a @FieldMap. The other methods are GET requests whose
 * only input is the {id} path segment.
 */
package com.cylarel.gch.api.circle;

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

public interface CircleNewsApi {

    @FormUrlEncoded
    @POST("/api/post")
    Call<ResponseDto<CircleNewsWrapper>> list(@FieldMap Map<String, Object> map);

    @GET("/api/post/channel")
    Call<ResponseDto<CircleNewsWrapper>> channels();

    @GET("/api/post/{id}")
    Call<ResponseDto<CircleNewsWrapper>> get(@Path("id") String id);

    @FormUrlEncoded
    @POST("/api/post/comment")
    Call<ResponseDto<CircleNewsWrapper>> comment(@FieldMap Map<String, Object> field);

    /**
     * The post id goes in the path and the page number in the form body, so paging through one
     * post's comments needs both.
     */
    @FormUrlEncoded
    @POST("/api/post/morePostComment/{id}")
    Call<ResponseDto<CircleNewsWrapper>> comments(@Path("id") String id, @Field("page") int page);

    @GET("/api/post/star/{id}")
    Call<ResponseDto<CircleNewsWrapper>> star(@Path("id") String id);

    @GET("/api/post/cancelStar/{id}")
    Call<ResponseDto<CircleNewsWrapper>> unstar(@Path("id") String id);

    /**
     * Comment ids are ints here, while post ids are Strings, and the result is a bare DataDto
     * rather than the wrapper.
     */
    @GET("/api/post/comment/star/{id}")
    Call<ResponseDto<DataDto>> starComment(@Path("id") int id);

    @GET("/api/post/comment/cancelStar/{id}")
    Call<ResponseDto<DataDto>> unstarComment(@Path("id") int id);
}
