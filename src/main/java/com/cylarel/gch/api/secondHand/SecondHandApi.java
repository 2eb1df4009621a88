/*
 * Retrofit call that GETs /api/goods with a caller-built query map and returns the goods list.
 */
package com.cylarel.gch.api.secondHand;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface SecondHandApi {
    @GET("/api/goods")
    Call<ResponseDto<SecondHandWraper>> getInfo(@QueryMap Map<String, Object> params);
}
