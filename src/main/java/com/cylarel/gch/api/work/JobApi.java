/*
 * GET on /api/job with a caller-built query map, replying with a JobWraper list.
 */
package com.cylarel.gch.api.work;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface JobApi {
    @GET("/api/job")
    Call<ResponseDto<JobWraper>> getInfo(@QueryMap Map<String, Object> params);
}
