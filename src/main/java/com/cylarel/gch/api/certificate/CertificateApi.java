/*
 * Certification endpoints: a form POST whose map entries become the submitted fields, and a GET
 * returning the current certification inside CertificateWrapper.
 */
package com.cylarel.gch.api.certificate;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CertificateApi {

    @FormUrlEncoded
    @POST("/api/user/doCertify")
    Call<ResponseDto<DataDto>> certificate(@FieldMap Map<String, Object> params);

    @GET("/api/user/getCertifyInfo")
     Call<ResponseDto<CertificateWrapper>> certificate();
}
