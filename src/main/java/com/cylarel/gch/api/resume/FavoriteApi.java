/*
 * Declares two form POSTs under /api/user; myFavorite hits the same path as RecordApi.myFavorite
 * but parses the reply into FoundationWrapper.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.api.foundation.FoundationWrapper;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FavoriteApi {

    /**
     * Sends the map entries as form fields and reads back only the base DataDto.
     */
    @FormUrlEncoded
    @POST("/api/user/favorite")
    Call<ResponseDto<DataDto>> submitInfo(@FieldMap Map<String, Object> options);

    @POST("/api/user/myFavorite")
    @FormUrlEncoded
    Call<ResponseDto<FoundationWrapper>> myFavorite(@FieldMap Map<String,Object> params);
}
