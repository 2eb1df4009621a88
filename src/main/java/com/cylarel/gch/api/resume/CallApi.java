/*
 * Declares one form POST in which the id fills the URL path and the map entries become form
 * fields.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CallApi {

 

    /**
     * A null id makes Retrofit throw when the call is built, and the reply is read only as
     * DataDto.
     */
    @FormUrlEncoded
    @POST("/api/labour/call/{id}")
    Call<ResponseDto<DataDto>> submitInfo(@Path("id") String id, @FieldMap Map<String, Object> options );
}
