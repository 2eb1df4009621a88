/*
 * Message and notification calls come in two styles. Methods that return a value block through
 * RestAPI.call and throw BusinessException. Methods that take a MyCallback start the request
 * through RetrofitAPI.execute and return the Call. unread is offered in both styles.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.message.MessageApi;
import com.cylarel.gch.api.message.MessageWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.message.MessageDto;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 描述：消息、动态通知和好友请求
 **/
public class MessageService {

    /**
     * 描述：未读消息数
     **/
    public int unread() throws BusinessException {
        MessageWrapper wrapper = RestAPI.call(RestAPI.api(MessageApi.class).unread());
        // Only the count field of the wrapper is returned.
        return wrapper.count;
    }

    /**
     * The callback receives the whole response, and the returned Call stands for the request
     * already sent.
     */
    public Call<ResponseDto<MessageWrapper>> unread(RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>> callback) {
        return RetrofitAPI.execute(RetrofitAPI.api(MessageApi.class).unread(), callback);
    }

    /**
     * 描述：系统消息列表
     **/
    public List<MessageDto> list() throws BusinessException {
        MessageWrapper wrapper = RestAPI.call(RestAPI.api(MessageApi.class).list());
        // Only the messages field of the wrapper is returned.
        return wrapper.messages;
    }

    /**
     * 描述：消息详情
     **/
    public Call<ResponseDto<MessageWrapper>> get(int id, RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>> callback) {
        // The result arrives through the callback, not as a return value.
        return RetrofitAPI.execute(RetrofitAPI.api(MessageApi.class).get(id), callback);
    }

    /**
     * 描述：各类未读动态数
     **/
    public Call<ResponseDto<MessageWrapper>> newMessage(RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>> callback) {
        return RetrofitAPI.execute(RetrofitAPI.api(MessageApi.class).newMessage(), callback);
    }

    /**
     * 描述：好友请求
     **/
    public MessageWrapper friendAsk() throws BusinessException {
        // Returns the whole wrapper rather than one field.
        return RestAPI.call(RestAPI.api(MessageApi.class).friendAsk());
    }

    /**
     * 描述：评论我的(tab "C")或赞我的(tab "S")动态通知
     **/
    public Call<ResponseDto<MessageWrapper>> commentList(DynamicOut dynamicOut, RetrofitAPI.MyCallback<ResponseDto<MessageWrapper>> callback) {
        // The DynamicOut fields become request entries; its tab selects comment or like
        // notifications.
        Map<String, Object> map = MapUtils.objectToMap(dynamicOut, MapUtils.DATE_YM);
        return RetrofitAPI.execute(RetrofitAPI.api(MessageApi.class).commentList(map), callback);
    }
}
