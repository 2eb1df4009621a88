/*
 * Two parameterless GET calls that fetch the about and agreement articles; both reply with the
 * same SettingsWrapper payload.
 */
package com.cylarel.gch.api.setting;

import com.cylarel.gch.entity.base.ResponseDto;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SettingsApi {
    @GET("/api/article/about")
    Call<ResponseDto<SettingsWrapper>> about();

    @GET("/api/article/agreement")
    Call<ResponseDto<SettingsWrapper>> agreement();
}
