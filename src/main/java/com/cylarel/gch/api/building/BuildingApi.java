/*
 * Declares the building endpoints as Retrofit calls, each answering with a ResponseDto around a
 * DataDto subtype and meant to run through RetrofitAPI.execute. The paths begin with a slash, so
 * Retrofit resolves them from the host root and drops any path in the base URL.
 */
package com.cylarel.gch.api.building;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface BuildingApi {

    @GET("/api/building")
    Call<ResponseDto<BuildingWraper>> buildingInfo(@QueryMap Map<String, Object> params);

    @GET("/api/building/{id}")
    Call<ResponseDto<BuildingEntityWraper>> buildingInfo(@Path("id") String id, @QueryMap Map<String, Object> params);

    /**
     * Each map entry is sent as a form field named by its key.
     */
    @FormUrlEncoded
    @POST("/api/building/new")
    Call<ResponseDto<DataDto>> insert(@FieldMap Map<String, Object> params);

    @GET("/api/building/settled")
    Call<ResponseDto<BuildingWraper>> settled();

    @FormUrlEncoded
    @POST("/api/building/edit")
    Call<ResponseDto<DataDto>> update(@FieldMap Map<String, Object> params);
 }
