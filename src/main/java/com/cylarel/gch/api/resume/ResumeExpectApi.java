/*
 * Reads and updates the job expectations of the resume; the overloaded expectInfo calls share one
 * path.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ResumeExpectApi {



    /**
     * The GET parses into ResumeExpectWrapper, and the Map overload posts the caller's fields,
     * reading back DataDto.
     */
    @GET("/api/resume/expect")
    Call<ResponseDto<ResumeExpectWrapper>> expectInfo();

    //更新求职意向
    @FormUrlEncoded
    @POST("/api/resume/expect")
    Call<ResponseDto<DataDto>> expectInfo(@FieldMap Map<String, Object> options );
}
