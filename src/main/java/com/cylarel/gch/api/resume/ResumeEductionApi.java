/*
 * Reads and updates the education section of the resume; the overloads of educationInfo differ
 * only in the form map.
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

public interface ResumeEductionApi {



    /**
     * This GET parses into ResumeEductionWrapper, while the POST overload reads back only DataDto.
     */
    @GET("/api/resume/education")
    Call<ResponseDto<ResumeEductionWrapper>> educationInfo();

    //更新教育信息
    @POST("/api/resume/education")
    @FormUrlEncoded
    Call<ResponseDto<DataDto>> educationInfo(@FieldMap Map<String, Object> options );

}
