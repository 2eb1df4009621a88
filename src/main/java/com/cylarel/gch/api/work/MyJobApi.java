/*
 * Calls for the user's own jobs: a list driven by a query map, the applications for one job by
 * path id and page number, and a refresh by id. The refresh replies with the same MyJobWraper type
 * as the list.
 */
package com.cylarel.gch.api.work;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface MyJobApi {
    @GET("/api/user/myJob")
    Call<ResponseDto<MyJobWraper>> getInfo(@QueryMap Map<String, Object> params);
    @GET("/api/job/application/{id}")
    Call<ResponseDto<MyJobResumeWraper>> resumeInfo(@Path("id") String id,@Query("page") int page);
    @GET("/api/job/refresh/{id}")
    Call<ResponseDto<MyJobWraper>> refreshInfo(@Path("id") String id);
}
