/*
 * Declares a GET whose region and channel go into the query string; Retrofit leaves out a query
 * parameter whose value is null.
 */
package com.cylarel.gch.api.resume;

import com.cylarel.gch.entity.base.ResponseDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BannerApi {



    //获取轮播图信息
    @GET("/api/banner")
    Call<ResponseDto<BannerWraper>> bannerInfo(@Query("region") String region,@Query("channel") String channel );
}
