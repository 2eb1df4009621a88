/*
 * Retrofit declarations for message, event and friend-request endpoints. Each method only builds a
 * Call, which the caller runs. Every body is parsed as ResponseDto of MessageWrapper, so the
 * caller reads whichever field fits the endpoint.
 */
package com.cylarel.gch.api.message;

import com.cylarel.gch.entity.base.ResponseDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface MessageApi {
    /**
     * 未读消息总数
     */
    @GET("/api/message/new/count")
    Call<ResponseDto<MessageWrapper>> unread();


    @GET("/api/message")
    Call<ResponseDto<MessageWrapper>> list();

    /**
     * The int id goes into the path as its decimal text, so 5 requests /api/message/5.
     */
    @GET("/api/message/{id}")
    Call<ResponseDto<MessageWrapper>> get(@Path("id") int id);

    /**
     * 未读动态总数
     */
    @GET("/api/event/new/count")
    Call<ResponseDto<MessageWrapper>> newMessage();

    /**
     * 好友请求列表
     */
    @GET("/api/friend/askings")
    Call<ResponseDto<MessageWrapper>> friendAsk();

    /**
     * Each map entry becomes one query parameter of the GET. The caller chooses the keys.
     */
    @GET("/api/event")
    Call<ResponseDto<MessageWrapper>> commentList(@QueryMap Map<String,Object> data);
}
