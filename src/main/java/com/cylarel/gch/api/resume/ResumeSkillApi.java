/*
 * Reads and updates the skill section of the resume through the overloaded skillInfo calls on one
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

public interface ResumeSkillApi {



    /**
     * The GET parses into ResumeSkillWrapper, and the Map overload posts the caller's fields,
     * reading back DataDto.
     */
    @GET("/api/resume/skill")
    Call<ResponseDto<ResumeSkillWrapper>> skillInfo();

    //更新技能信息
    @POST("/api/resume/skill")
    @FormUrlEncoded
    Call<ResponseDto<DataDto>> skillInfo(@FieldMap Map<String, Object> options );
}
