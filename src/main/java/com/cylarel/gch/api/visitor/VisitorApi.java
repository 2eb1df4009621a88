/*
 * GET on /api/user/visitors whose query map supplies the request parameters; the reply holds a
 * Visitor list.
 */
package com.cylarel.gch.api.visitor;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface VisitorApi {

    @GET("/api/user/visitors")
    Call<ResponseDto<VisitorWrapper>> visitorList(@QueryMap Map<String, Object> params);

}
