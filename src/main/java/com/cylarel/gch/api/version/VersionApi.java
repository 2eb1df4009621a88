/*
 * Single GET on /api/version that returns a VersionWrapper.
 */
package com.cylarel.gch.api.version;

import com.cylarel.gch.entity.base.ResponseDto;

import retrofit2.Call;
import retrofit2.http.GET;

public interface VersionApi {
    @GET("/api/version")
    Call<ResponseDto<VersionWrapper>> version();

}
