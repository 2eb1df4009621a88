/*
 * Reads and updates the self-introduction text through two overloads of introInfo on one path.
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

public interface ResumeIntroApi {



    /**
     * The GET parses into ResumeIntroWrapper, and the Map overload posts the caller's fields,
     * reading back DataDto.
     */
    @GET("/api/resume/intro")
    Call<ResponseDto<ResumeIntroWrapper>> introInfo();

    //更新自我介绍
    @FormUrlEncoded
    @POST("/api/resume/intro")
    Call<ResponseDto<DataDto>> introInfo(@FieldMap Map<String, Object> options );
}
