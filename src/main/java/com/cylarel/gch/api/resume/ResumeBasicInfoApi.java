/*
 * Reads and updates the basic resume section through one path; two overloads of basicInfo pick GET
 * or a form POST.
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

public interface ResumeBasicInfoApi {

 

    /**
     * The no-argument overload reads the section, and the Map overload posts the caller's fields
     * to the same path.
     */
    @GET("/api/resume/basic")
    Call<ResponseDto<ResumeBasicInfoWrapper>> basicInfo();

    //更新简历基本信息
    @FormUrlEncoded
    @POST("/api/resume/basic")
    Call<ResponseDto<DataDto>> basicInfo(@FieldMap Map<String, Object> options );
}
