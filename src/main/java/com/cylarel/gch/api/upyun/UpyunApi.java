/*
 * Upload calls. upyun() fetches an UpyunDto through the app server. upload() posts a multipart
 * form of named parts plus one file part to a URL given per call, so the request can reach a host
 * other than the Retrofit base URL.
 */
package com.cylarel.gch.api.upyun;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface UpyunApi {

    @GET("/api/upyun")
    Call<ResponseDto<UpyunWrapper>> upyun();

    @Multipart
    @POST
    Call<UpyunResponse> upload(@Url String uploadUrl, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * Reply body of upload, read as-is rather than through the ResponseDto envelope.
     */
    class UpyunResponse {
        public int code;
        public String message;
        public String url;
    }
}
