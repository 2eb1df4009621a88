/*
 * Labour endpoints. The overloaded getInfo fetches one LabourVO when given a String id in the
 * path, or a LabourEntity list when given a query map. insert and update post form-encoded maps
 * and reply with a bare DataDto.
 */
package com.cylarel.gch.api.work;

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

public interface LabourApi {
    @GET("/api/labour/{id}")
    Call<ResponseDto<LabourVOWraper>> getInfo(@Path("id") String id);

    @GET("/api/labour")
    Call<ResponseDto<LabourWraper>> getInfo(@QueryMap Map<String, Object> params);

    /**
     * Create and edit send the same map-based form and differ only in the path.
     */
    @FormUrlEncoded
    @POST("/api/labour/new")
    Call<ResponseDto<DataDto>> insert(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/api/labour/edit")
    Call<ResponseDto<DataDto>> update(@FieldMap Map<String, Object> params);

}
