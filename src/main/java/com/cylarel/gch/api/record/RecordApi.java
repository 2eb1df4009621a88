/*
 * Declares the Retrofit endpoints for records, record tweets, their comments and stars, favorites
 * and history; each method only builds a Call, and no request is sent until the caller executes or
 * enqueues it. Map-based calls send each entry as a form field, or as a query parameter in
 * moreComment, and Retrofit rejects a null key or value in those maps. Every path starts with "/",
 * so it resolves from the host root and drops any path segment in the base URL. Every response
 * except the two comment star calls is parsed into RecordsWrapper.
 */
package com.cylarel.gch.api.record;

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

/**
 * Because the methods share one response type, a caller must read the RecordsWrapper field that
 * matches the call it made.
 */
public interface RecordApi {



    //发布项目知识
    @POST("/api/record/new")
    @FormUrlEncoded
    Call<ResponseDto<RecordsWrapper>> publishRecord(@FieldMap Map<String,Object> params);

    //查询记录
    @POST("/api/record")
    @FormUrlEncoded
    Call<ResponseDto<RecordsWrapper>> getallRecordProject(@FieldMap Map<String,Object> params);

	//查询记录
	@POST("/api/record/tweet")
	@FormUrlEncoded
	Call<ResponseDto<RecordsWrapper>> recordDynamicList(@FieldMap Map<String,Object> params);

	//查询所有的记录及阶段
    @GET("/api/record/all")
    Call<ResponseDto<RecordsWrapper>> getallRecordProjectAndStage();
    //查询进行中的记录
    @GET("/api/record/nofinish")
    Call<ResponseDto<RecordsWrapper>> getNoFinishRecord();

    //新增阶段信息
    @POST("/api/record/stage/new")
    @FormUrlEncoded
    Call<ResponseDto<RecordsWrapper>> newRecordStage(@FieldMap Map<String,Object> params);



	//查询记录
	@GET("/api/record/{id}")
	Call<ResponseDto<RecordsWrapper>> recordDetail(@Path("id") String id);

	@POST("/api/post/morePostComment/{id}")
	@FormUrlEncoded
	Call<ResponseDto<RecordsWrapper>> comments(@Path("id") String id,@Field("page") int page);


	//addComment
	@POST("/api/record/tweet/comment")
	@FormUrlEncoded
	Call<ResponseDto<RecordsWrapper>> addComment(@FieldMap Map<String,Object> params);

	//收藏动态接口
	@GET("/api/record/tweet/star/{id}")
	Call<ResponseDto<RecordsWrapper>> dynamicstar(@Path("id") String id);

	//取消收藏动态接口
	@GET("/api/record/tweet/unstar/{id}")
	Call<ResponseDto<RecordsWrapper>> dynamicunstar(@Path("id") String id);

	//收藏动态评论接口
	@GET("/api/record/tweet/comment/star/{id}")
	Call<ResponseDto<RecordsWrapper>> dynamicCommentstar(@Path("id") String id);

	//取消收藏动态评论接口
	@GET("/api/record/tweet/comment/unstar/{id}")
	Call<ResponseDto<RecordsWrapper>> dynamicCommentunstar(@Path("id") String id);

	/**
	 * This is a GET on the /api/post path, so it sends no body; a null id makes Retrofit throw
	 * when the call is built.
	 */
	@GET("/api/post/cancelStar/{id}")
	Call<ResponseDto<RecordsWrapper>> unstar(@Path("id") String id);

	/**
	 * The id is an int, so it can never be null and is always written into the path.
	 */
	@GET("/api/post/comment/star/{id}")
	Call<ResponseDto<DataDto>> starComment(@Path("id") int id);

	/**
	 * Mirrors starComment on the cancelStar path and parses the reply only as the base DataDto.
	 */
	@GET("/api/post/comment/cancelStar/{id}")
	Call<ResponseDto<DataDto>> unstarComment(@Path("id") int id);


	//收藏动态列表
	@POST("/api/user/myFavorite")
	@FormUrlEncoded
	Call<ResponseDto<RecordsWrapper>> myFavorite(@FieldMap Map<String,Object> params);

	//历史记录
	@POST("/api/user/myHistory")
	@FormUrlEncoded
	Call<ResponseDto<RecordsWrapper>> myHistory(@FieldMap Map<String,Object> params);

	//发布动态
	@POST("/api/record/tweet/new")
	@FormUrlEncoded
	Call<ResponseDto<RecordsWrapper>> publishRecordDynamic(@FieldMap Map<String,Object> param);

	//查询动态详情
	@GET("/api/record/tweet/{id}")
	Call<ResponseDto<RecordsWrapper>> recordDynamicDetail(@Path("id") String id);


	/**
	 * The order of the two annotations does not matter; page is sent in the form body while id
	 * goes into the URL.
	 */
	@FormUrlEncoded
	@POST("/api/record/tweet/{id}/stars")
	Call<ResponseDto<RecordsWrapper>> starList(@Path("id") String id,@Field("page") int page);

	/**
	 * A GET cannot carry a form body, so the paging options go into the URL through QueryMap
	 * instead of FieldMap.
	 */
	@GET("/api/record/tweet/{id}/comment")
	Call<ResponseDto<RecordsWrapper>> moreComment(@Path("id") String id,@QueryMap Map<String,Object> params);

	/**
	 * This call takes only the tweet id and sends no paging values.
	 */
	@GET("/api/record/tweet/{id}/hotComment")
	Call<ResponseDto<RecordsWrapper>> hotComment(@Path("id") String id);

}
