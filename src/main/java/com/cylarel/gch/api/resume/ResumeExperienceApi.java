/*
 * Covers work experience through four experienctInfo overloads, told apart by their parameters:
 * none lists all entries, an id reads one entry, an id with a map posts to that entry, and a map
 * alone posts to the collection path.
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
import retrofit2.http.Path;

public interface ResumeExperienceApi {



    /**
     * Lists every experience entry into ResumeExperienceListWrapper.
     */
    @GET("/api/resume/experience")
    Call<ResponseDto<ResumeExperienceListWrapper>> experienctInfo();

    /**
     * Reads one entry into ResumeExperienceWrapper; a null id makes Retrofit throw when the call
     * is built.
     */
    @GET("/api/resume/experience/{id}")
    Call<ResponseDto<ResumeExperienceWrapper>> experienctInfo(@Path("id") String id);

    /**
     * Posts the form fields to one entry's path, while the Map-only overload posts to the
     * collection path.
     */
    @FormUrlEncoded
    @POST("/api/resume/experience/{id}")
    Call<ResponseDto<DataDto>> experienctInfo(@Path("id") String id, @FieldMap Map<String, Object> options  );


    //更新新增工作信息
    @FormUrlEncoded
    @POST("/api/resume/experience")
    Call<ResponseDto<DataDto>> experienctInfo( @FieldMap Map<String, Object> options );
}
