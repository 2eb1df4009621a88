/*
 * Declares the one Retrofit endpoint that posts user feedback as a form body, such as the map
 * returned by FeedbackPostDto.of.
 */
package com.cylarel.gch.api.feedback;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedbackApi {

    @FormUrlEncoded
    @POST("/api/user/feedback")
    Call<ResponseDto<DataDto>> feedback(@FieldMap Map<String, Object> map);
}
