/*
 * Declares the Retrofit endpoints for resources: channels, lists, favourites, detail, comments and
 * hot comments, comment stars, downloads, star ratings, and the user's history and favourites.
 * InformationService wraps every method here, building each map and running each call.
 */
package com.cylarel.gch.api.information;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface InformationApi {

    @GET("/api/resource/channels")
    Call<ResponseDto<InformationWrapper>> getInformationChannels();

    @FormUrlEncoded
    @POST("/api/resource")
    Call<ResponseDto<InformationWrapper>> getResources(@FieldMap Map<String, Object> field);

    @FormUrlEncoded
    @POST("/api/resource/favorites")
    Call<ResponseDto<InformationWrapper>> getFavoritesResources(@FieldMap Map<String, Object> field);

    @GET("/api/resource/{id}")
    Call<ResponseDto<InformationWrapper>> getResourceDetail(@Path("id") String id);

    /**
     * This is a GET request with both a path id and a query map, so paging options travel in the
     * URL rather than in a form body.
     */
    @GET("/api/resource/{id}/comment")
    Call<ResponseDto<InformationWrapper>> moreComment(@Path("id") String id, @QueryMap Map<String, Object> field);

    @GET("/api/resource/{id}/hotComment")
    Call<ResponseDto<InformationWrapper>> hotComment(@Path("id") String id);

    /**
     * The path puts this id under /comment/, unlike the detail and download calls, which use the
     * resource path directly.
     */
    @GET("/api/resource/comment/star/{id}")
    Call<ResponseDto<InformationWrapper>> star(@Path("id") String id);

    @GET("/api/resource/comment/unstar/{id}")
    Call<ResponseDto<InformationWrapper>> unstar(@Path("id") String id);

    @GET("/api/resource/download/{id}")
    Call<ResponseDto<InformationWrapper>> download(@Path("id") String id);

    /**
     * The id goes in the path and the rating fields go in the form body.
     */
    @FormUrlEncoded
    @POST("/api/resource/{id}/starlevel")
    Call<ResponseDto<InformationWrapper>> starlevel(@Path("id") String id, @FieldMap Map<String, Object> field);

    @FormUrlEncoded
    @POST("/api/resource/comment")
    Call<ResponseDto<InformationWrapper>> addComment(@FieldMap Map<String, Object> field);

    @FormUrlEncoded
    @POST("/api/resource/delete/download")
    Call<ResponseDto<InformationWrapper>> deleteDownload(@FieldMap Map<String, Object> field);

    @FormUrlEncoded
    @POST("/api/resource/downloads")
    Call<ResponseDto<InformationWrapper>> downloads(@FieldMap Map<String, Object> field);

    /**
     * History and favourites sit under /api/user rather than /api/resource, and InformationService
     * builds their maps from SaveEntity instead of ResourceOut.
     */
    @FormUrlEncoded
    @POST("/api/user/myHistory")
    Call<ResponseDto<InformationWrapper>> myHistory(@FieldMap Map<String, Object> field);

    @FormUrlEncoded
    @POST("/api/user/myFavorite")
    Call<ResponseDto<InformationWrapper>> myFavorite(@FieldMap Map<String, Object> field);

}
