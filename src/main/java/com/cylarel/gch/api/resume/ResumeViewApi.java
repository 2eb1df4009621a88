/*
 * Reads a resume view and posts updates to it; viewInfo and viewOthersInfo request the same path
 * and differ only in the userId and entityId query parameters.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ResumeViewApi {



    /**
     * Sends no query parameters, unlike viewOthersInfo, which targets the same path.
     */
    @GET("/api/resume/view")
    Call<ResponseDto<ResumeViewWrapper>> viewInfo();

	/**
	 * Retrofit leaves out a null userId or entityId, so passing nulls sends the same request as
	 * viewInfo.
	 */
	@GET("/api/resume/view")
	Call<ResponseDto<ResumeViewWrapper>> viewOthersInfo(@Query("userId") String userId,@Query("entityId") String entityId);

    /**
     * The int id is always sent, while a null status is left out of the query.
     */
    @GET("/api/resume/application/reject.do")
    Call<ResponseDto<DataDto>> rejectInfo(@Query("id") int  id,@Query("status") String status);
    //更新简历信息
    @POST("/api/resume/view")
    @FormUrlEncoded
    Call<ResponseDto<DataDto>> viewInfo(@FieldMap Map<String, Object> options );
}
