/*
 * Declares one Retrofit call that posts the entries of a caller-built map as form fields and reads
 * back only the base DataDto.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccusationApi {

    @POST("/api/user/accusation")
    @FormUrlEncoded
    Call<ResponseDto<DataDto>> submitInfo(@FieldMap Map<String, Object> options);

}
