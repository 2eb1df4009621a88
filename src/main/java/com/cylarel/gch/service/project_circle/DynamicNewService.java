/*
 * Client for the feed of tweets and their comments, likes, favorites, history and deletion, all
 * through DynamicNewApi. Most operations come in two forms. The blocking form runs the call with
 * RestAPI.call and returns the DynamicNewWrapper or throws BusinessException. The callback form
 * builds the call with RetrofitAPI and passes it with a MyCallback to RetrofitAPI.execute,
 * returning a Call. Request objects are flattened with MapUtils using DATE_YM, while likes,
 * details and deletes send only ids. The class holds no state, so one instance can serve any
 * caller.
 */
package com.cylarel.gch.service.project_circle;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.project_circle.DynamicNewApi;
import com.cylarel.gch.api.project_circle.DynamicNewWrapper;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.project_circle.DynamicOut;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

public class DynamicNewService {

    /**
     * （首页）朋友圈动态
     */
    public Call<ResponseDto<DynamicNewWrapper>> getallTweet(DynamicOut dynamicOut, RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> callback) {
        // Paging and filters for the feed are whatever fields DynamicOut carries, and the local
        // call is returned after it is passed to execute.
        Map<String, Object> map = MapUtils.objectToMap(dynamicOut, MapUtils.DATE_YM);
        Call<ResponseDto<DynamicNewWrapper>> call = RetrofitAPI.api(DynamicNewApi.class).getallTweet(map);
        RetrofitAPI.execute(call, callback);
        return call;
    }

    /**
     * 添加评论
     */
    public Call<ResponseDto<DynamicNewWrapper>> addComment(AddCommentOut addCommentOut, RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> callback) {
        Map<String, Object> map = MapUtils.objectToMap(addCommentOut, MapUtils.DATE_YM);
        Call<ResponseDto<DynamicNewWrapper>> call = RetrofitAPI.api(DynamicNewApi.class).addComment(map);
        // This returns the value from RetrofitAPI.execute, whereas getallTweet returns its own
        // local call.
        return RetrofitAPI.execute(call, callback);
    }

    /**
     * 添加评论(阻塞)
     */
    public DynamicNewWrapper addComment(AddCommentOut addCommentOut) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(addCommentOut, MapUtils.DATE_YM);
        // This builds the same addComment request as the callback overload but runs it inline, so
        // errors arrive as BusinessException rather than through a callback.
        return RestAPI.call(RestAPI.api(DynamicNewApi.class).addComment(map));
    }

    /**
     * 评论赞、评论取消赞(阻塞)
     */
    public DynamicNewWrapper dynamicCommentstar(String commentId) throws BusinessException {
        // Liking and unliking a comment use separate endpoints rather than a toggle; this one
        // calls dynamicCommentstar, and dynamicCommentunstar below does the reverse.
        return RestAPI.call(RestAPI.api(DynamicNewApi.class).dynamicCommentstar(commentId));
    }

    public DynamicNewWrapper dynamicCommentunstar(String commentId) throws BusinessException {
        return RestAPI.call(RestAPI.api(DynamicNewApi.class).dynamicCommentunstar(commentId));
    }

    /**
     * 更多评论
     */
    public DynamicNewWrapper moreComment(String tweetId, CommendPager pager) throws BusinessException {
        Map<String, Object> map = MapUtils.objectToMap(pager, MapUtils.DATE_YM);
        // The CommendPager supplies the paging fields for the tweet's comments, and the tweet id
        // is passed as a separate argument.
        Call<ResponseDto<DynamicNewWrapper>> call = RestAPI.api(DynamicNewApi.class).moreComment(tweetId, map);
        return RestAPI.call(call);
    }
    /**
     * 更多评论
     */
    public Call<ResponseDto<DynamicNewWrapper>> moreComment(String tweetId, CommendPager pager, RetrofitAPI.MyCallback myCallback) {
        // The callback is a raw MyCallback, so its type argument is not checked against
        // DynamicNewWrapper at compile time.
        Map<String, Object> map = MapUtils.objectToMap(pager, MapUtils.DATE_YM);
        Call<ResponseDto<DynamicNewWrapper>> call = RetrofitAPI.api(DynamicNewApi.class).moreComment(tweetId, map);
        RetrofitAPI.execute(call, myCallback);
        return call;
    }

    /**
     * 热门评论
     */
    public DynamicNewWrapper hotComment(String tweetId) throws BusinessException {
        // Fetches the hot comments for one tweet, and the overload below does the same through a
        // callback.
        Call<ResponseDto<DynamicNewWrapper>> call = RestAPI.api(DynamicNewApi.class).hotComment(tweetId);
        return RestAPI.call(call);
    }

    public Call<ResponseDto<DynamicNewWrapper>> hotComment(String tweetId, RetrofitAPI.MyCallback myCallback) {
        Call<ResponseDto<DynamicNewWrapper>> call = RetrofitAPI.api(DynamicNewApi.class).hotComment(tweetId);
        // This returns the local call after passing it to execute, as the callback version of
        // moreComment does.
        RetrofitAPI.execute(call, myCallback);
        return call;
    }

    /**
     * 动态详情
     */
    public DynamicNewWrapper dynamicDetail(String tweetId) throws BusinessException {
        Call<ResponseDto<DynamicNewWrapper>> call = RestAPI.api(DynamicNewApi.class).dynamicDetail(tweetId);
        return RestAPI.call(call);
    }

    /**
     * 动态取消赞
     */
    public Call<ResponseDto<DynamicNewWrapper>> dynamicunstar(String tweetId, RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> callback) {
        // Each like and unlike method sends a single id.
        Call<ResponseDto<DynamicNewWrapper>> responseCall = RetrofitAPI.api(DynamicNewApi.class).dynamicunstar(tweetId);
        return RetrofitAPI.execute(responseCall, callback);
    }

    /**
     * 动态赞
     */
    public Call<ResponseDto<DynamicNewWrapper>> dynamicStar(String tweetId, RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> callback) {
        // A new call is built on every invocation because a Retrofit Call can be executed only
        // once.
        Call<ResponseDto<DynamicNewWrapper>> responseCall = RetrofitAPI.api(DynamicNewApi.class).dynamicstar(tweetId);
        return RetrofitAPI.execute(responseCall, callback);
    }

    /**
     * 评论取消赞
     */
    public Call<ResponseDto<DynamicNewWrapper>> dynamicCommentunstar(String commentId, RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> callback) {
        Call<ResponseDto<DynamicNewWrapper>> responseCall = RetrofitAPI.api(DynamicNewApi.class).dynamicCommentunstar(commentId);
        return RetrofitAPI.execute(responseCall, callback);
    }

    /**
     * 评论赞
     */
    public Call<ResponseDto<DynamicNewWrapper>> dynamicCommentstar(String commentId, RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> callback) {
        Call<ResponseDto<DynamicNewWrapper>> responseCall = RetrofitAPI.api(DynamicNewApi.class).dynamicCommentstar(commentId);
        return RetrofitAPI.execute(responseCall, callback);
    }


    /**
     * 评论赞 列表
     */
    public DynamicNewWrapper starList(String cId,int page) throws BusinessException {
        // The page number is sent as a plain argument beside the comment id, not through a map
        // built from a request object as in the other paged methods.
        Call<ResponseDto<DynamicNewWrapper>> responseCall = RestAPI.api(DynamicNewApi.class).starList(cId,page);
        return RestAPI.call(responseCall);
    }

    /**
     * 我的收藏
     */
    public Call<ResponseDto<DynamicNewWrapper>> myFavorite(SaveEntity saveEntity, RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> callback) {
        // Favorites and history below take the same SaveEntity request type and differ only in the
        // endpoint they call.
        Map<String, Object> map = MapUtils.objectToMap(saveEntity, MapUtils.DATE_YM);
        Call<ResponseDto<DynamicNewWrapper>> call = RetrofitAPI.api(DynamicNewApi.class).myFavorite(map);
        return RetrofitAPI.execute(call, callback);
    }

    /**
     * 我的足迹
     */
    public Call<ResponseDto<DynamicNewWrapper>> myHistory(SaveEntity saveEntity, RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> callback) {
        Map<String, Object> map = MapUtils.objectToMap(saveEntity, MapUtils.DATE_YM);
        Call<ResponseDto<DynamicNewWrapper>> call = RetrofitAPI.api(DynamicNewApi.class).myHistory(map);
        RetrofitAPI.execute(call, callback);
        return call;
    }


    public Call<ResponseDto<DynamicNewWrapper>> deleteEntity(String entityId, String entityType,RetrofitAPI.MyCallback<ResponseDto<DynamicNewWrapper>> myCallback) {
        // The endpoint receives both the entity id and its type string, and the local call is
        // returned after it is passed to execute.
        Call<ResponseDto<DynamicNewWrapper>> call = RetrofitAPI.api(DynamicNewApi.class).deleteEntity(entityId,entityType);
        RetrofitAPI.execute(call, myCallback);
        return call;
    }
}
