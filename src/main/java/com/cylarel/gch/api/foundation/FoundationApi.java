/*
 * Declares the Retrofit endpoints for shared reference data: banners by channel, code lists,
 * province and city lists, districts for one province-city value, and a share call. The POST
 * methods send single named form fields, except share, which sends a whole map. The rest are GET
 * requests with no parameters.
 */
package com.cylarel.gch.api.foundation;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface FoundationApi {

    @FormUrlEncoded
    @POST("/api/banner")
    Call<ResponseDto<FoundationWrapper>> banners(@Field("channel") String channel);

    @GET("/api/code/android")
    Call<ResponseDto<FoundationWrapper>> list();

    @GET("/api/code/province/sichuan")
    Call<ResponseDto<FoundationWrapper>> city();

    @GET("/api/code/provinceCity")
    Call<ResponseDto<FoundationWrapper>> provinceCity();

    @FormUrlEncoded
    @POST("/api/code/district")
    Call<ResponseDto<FoundationWrapper>> district(@Field("provinceCity") String provinceCity);

    @FormUrlEncoded
    @POST("/api/user/share")
    Call<ResponseDto<FoundationWrapper>> share(@FieldMap Map<String, Object> map);
}
