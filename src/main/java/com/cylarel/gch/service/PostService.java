/*
 * News-post service. Request objects are turned into maps by MapUtils.objectToMap before being
 * passed to PostApi. Everything except addComment goes through RetrofitAPI.execute and delivers
 * its result to the callback. addComment runs through RestAPI.call and returns the wrapper
 * directly.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.post.PostApi;
import com.cylarel.gch.api.post.Postwrapper;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.post.PostOut;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

/**
 * 描述：头条服务。带回调的方法异步执行并返回已发出的请求，其余方法阻塞并抛出 BusinessException
 **/
public class PostService {

    /**
     * 描述：头条列表(频道、关键字、页码)
     **/
    public Call<ResponseDto<Postwrapper>> getallPost(PostOut postOut, RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback) {
        // The fields of postOut become request entries.
        Map<String, Object> map = MapUtils.objectToMap(postOut, MapUtils.DATE_YM);
        return RetrofitAPI.execute(RetrofitAPI.api(PostApi.class).postList(map), callback);
    }

    /**
     * 描述：头条详情
     **/
    public Call<ResponseDto<Postwrapper>> getPostDetail(String id, RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback) {
        // The id goes straight to the API, with no map conversion.
        return RetrofitAPI.execute(RetrofitAPI.api(PostApi.class).getPostDetail(id), callback);
    }

    /**
     * 描述：添加评论
     **/
    public Postwrapper addComment(AddCommentOut addCommentOut) throws BusinessException {
        // The comment object's fields become form entries.
        Map<String, Object> map = MapUtils.objectToMap(addCommentOut, MapUtils.DATE_YM);
        // Blocks and returns the whole wrapper; a failure surfaces as BusinessException.
        return RestAPI.call(RestAPI.api(PostApi.class).addComment(map));
    }

    /**
     * 描述：评论赞
     **/
    public Call<ResponseDto<Postwrapper>> dynamicCommentstar(String commentId, RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback) {
        // The comment id is a String here.
        return RetrofitAPI.execute(RetrofitAPI.api(PostApi.class).dynamicCommentstar(commentId), callback);
    }

    /**
     * 描述：评论取消赞
     **/
    public Call<ResponseDto<Postwrapper>> dynamicCommentunstar(String commentId, RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback) {
        // Undoing a like uses its own endpoint rather than toggling.
        return RetrofitAPI.execute(RetrofitAPI.api(PostApi.class).dynamicCommentunstar(commentId), callback);
    }

    /**
     * 描述：热门评论
     **/
    public Call<ResponseDto<Postwrapper>> hotComment(String postId, RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback) {
        // The result arrives through the callback.
        return RetrofitAPI.execute(RetrofitAPI.api(PostApi.class).hotComment(postId), callback);
    }

    /**
     * 描述：更多评论(页码、排序)
     **/
    public Call<ResponseDto<Postwrapper>> moreComment(String postId, CommendPager commendPager, RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback) {
        // postId is passed separately, while commendPager's fields (page and sort order) become
        // map entries.
        Map<String, Object> map = MapUtils.objectToMap(commendPager, MapUtils.DATE_YM);
        return RetrofitAPI.execute(RetrofitAPI.api(PostApi.class).moreComment(postId, map), callback);
    }

    /**
     * 描述：我的收藏
     **/
    public Call<ResponseDto<Postwrapper>> myFavorite(SaveEntity saveEntity, RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback) {
        // The same SaveEntity type drives both favourites and history; only the endpoint differs.
        Map<String, Object> map = MapUtils.objectToMap(saveEntity, MapUtils.DATE_YM);
        return RetrofitAPI.execute(RetrofitAPI.api(PostApi.class).myFavorite(map), callback);
    }

    /**
     * 描述：我的足迹
     **/
    public Call<ResponseDto<Postwrapper>> myHistory(SaveEntity saveEntity, RetrofitAPI.MyCallback<ResponseDto<Postwrapper>> callback) {
        // The entity's fields become entries for the history endpoint.
        Map<String, Object> map = MapUtils.objectToMap(saveEntity, MapUtils.DATE_YM);
        return RetrofitAPI.execute(RetrofitAPI.api(PostApi.class).myHistory(map), callback);
    }
}
