/*
 * Declares one GET of the user's jobs filtered by status and page, and Retrofit leaves out either
 * query parameter when it is null.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.base.ResponseDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ResumeJobApi {



    //查询用户的职位
    @GET("/api/user/job")
    Call<ResponseDto<ResumeJobWrapper>> jobInfo(@Query("status") String status,@Query("page") Integer page);
}
