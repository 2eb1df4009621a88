/*
 * Wraps each RecordApi endpoint in one service method and keeps no state of its own. Every method
 * gets its proxy from api(RecordApi.class), and any request object is first flattened into a
 * key/value map by MapUtils.objectToMap using the DATE_YM constant. Blocking methods go through
 * RestAPI.call, which returns the RecordsWrapper or throws BusinessException. Callback methods go
 * through RetrofitAPI.execute with a MyCallback and hand back a Call, so the result reaches the
 * caller through the callback, not through the return value. Many operations exist in both forms
 * as overloads that differ only by the callback parameter.
 */
package com.cylarel.gch.service;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.api.record.RecordApi;
import com.cylarel.gch.api.record.RecordsWrapper;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.entity.record.PublishRecordDynamicOut;
import com.cylarel.gch.entity.record.PublishRecordOut;
import com.cylarel.gch.entity.record.PublishRecordStageOut;
import com.cylarel.gch.entity.record.RecordDynamicOut;
import com.cylarel.gch.entity.record.RecordProjectOut;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

public class RecordService {

    /**
     * 获取所有工程 记录
     * @param recordProjectOut
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> getallRecordProject(RecordProjectOut recordProjectOut, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {
        // Flattens the filter object into the map the endpoint takes; date fields are written
        // using the DATE_YM setting.
        Map<String, Object> map = MapUtils.<RecordProjectOut>objectToMap(recordProjectOut, MapUtils.DATE_YM);
        // Returns whatever Call RetrofitAPI.execute gives back; the response data itself only
        // arrives in the callback.
        return RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).getallRecordProject(map), callback);

    }
    /**
     * Asynchronous list of record dynamics; unlike getallRecordProject it returns the Call it
     * built itself, the same object that was passed to execute, so the caller can cancel that
     * exact request.
     */
    public Call<ResponseDto<RecordsWrapper>> recordDynamicList(RecordDynamicOut recordDynamicOut, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {
        Map<String, Object> map = MapUtils.<RecordDynamicOut>objectToMap(recordDynamicOut, MapUtils.DATE_YM);
        Call<ResponseDto<RecordsWrapper>> call =  RetrofitAPI.api(RecordApi.class).recordDynamicList(map);
        RetrofitAPI.execute(call, callback);
        return call;
    }
    /**
     * Blocking detail lookup by record id; any failure RestAPI.call reports surfaces as
     * BusinessException.
     */
    public RecordsWrapper recordDetail(String recordId) throws BusinessException{
        return RestAPI.call(RestAPI.api(RecordApi.class).recordDetail(recordId));
    }
    /**
     * Blocking form of recordDynamicDetail; the overload below hits the same endpoint with a
     * callback instead.
     */
    public RecordsWrapper recordDynamicDetail(String tweetId) throws BusinessException {
        return RestAPI.call(RestAPI.api(RecordApi.class).recordDynamicDetail(tweetId));
    }

    /**
     * 获取微判详情
     * @param tweetId
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> recordDynamicDetail(String tweetId, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {
        // The call is built before execute so that the same instance can be both started and
        // returned to the caller.
        Call<ResponseDto<RecordsWrapper>> call = RetrofitAPI.api(RecordApi.class).recordDynamicDetail(tweetId);
        RetrofitAPI.execute(call, callback);
        return call;
    }


    /**
     * 获取未完成的工程(阻塞)
     */
    public RecordsWrapper getNoFinishRecord() throws BusinessException {
        // Takes no parameters; the same endpoint backs the callback overload below.
        return RestAPI.call(RestAPI.api(RecordApi.class).getNoFinishRecord());
    }

    /**
     * 获取未完成的工程
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> getNoFinishRecord(RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {

        // Callback form of getNoFinishRecord; it returns execute's Call, not a separately held
        // one.
        return  RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).getNoFinishRecord(), callback);
    }

    /**
     * Blocking publish of a record dynamic; the request object is flattened with DATE_YM before
     * sending.
     */
    public RecordsWrapper publishRecordDynamic(PublishRecordDynamicOut publishRecordDynamicOut) throws BusinessException {
        Map<String, Object> map = MapUtils.<PublishRecordDynamicOut>objectToMap(publishRecordDynamicOut, MapUtils.DATE_YM);
        return RestAPI.call(RestAPI.api(RecordApi.class).publishRecordDynamic(map));
    }

    /**
     * 新建记录
     * @param publishRecordOut
     * @return
     * @throws BusinessException
     */
    public RecordsWrapper publishRecord(PublishRecordOut publishRecordOut) throws BusinessException {
        // Flattening follows the same DATE_YM rule as every other map-based call in this class.
        Map<String, Object> map = MapUtils.<PublishRecordOut>objectToMap(publishRecordOut, MapUtils.DATE_YM);

        return RestAPI.call(RestAPI.api(RecordApi.class).publishRecord(map));
    }

    /**
     * 新建进展
     * @param publishRecordStageOut
     * @return
     * @throws BusinessException
     */
    public RecordsWrapper newRecordStage(PublishRecordStageOut publishRecordStageOut) throws BusinessException {
        // Blocking creation of a record stage; the response is returned as the common
        // RecordsWrapper.
        Map<String, Object> map = MapUtils.<PublishRecordStageOut>objectToMap(publishRecordStageOut, MapUtils.DATE_YM);

        return RestAPI.call(RestAPI.api(RecordApi.class).newRecordStage(map));
    }

    /**
     * 评论点赞、取消点赞、添加评论(阻塞)
     */
    public RecordsWrapper dynamicCommentstar(String commentId) throws BusinessException {
        return RestAPI.call(RestAPI.api(RecordApi.class).dynamicCommentstar(commentId));
    }

    /**
     * Blocking unlike for a comment, the counterpart of dynamicCommentstar; both key on commentId,
     * not on a tweet id.
     */
    public RecordsWrapper dynamicCommentunstar(String commentId) throws BusinessException {
        return RestAPI.call(RestAPI.api(RecordApi.class).dynamicCommentunstar(commentId));
    }

    /**
     * Blocking add-comment; the callback overload further down sends the same flattened map to the
     * same endpoint.
     */
    public RecordsWrapper addComment(AddCommentOut addCommentOut) throws BusinessException {
        Map<String, Object> map = MapUtils.<AddCommentOut>objectToMap(addCommentOut, MapUtils.DATE_YM);
        return RestAPI.call(RestAPI.api(RecordApi.class).addComment(map));
    }

    /**
     * 评论取消点赞
     * @param commentId
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> dynamicCommentunstar(String commentId, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {

        // Callback form of comment unlike; it targets a comment by commentId.
        return  RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).dynamicCommentunstar(commentId), callback);
    }

    /**
     * 评论点赞
     * @param commentId
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> dynamicCommentstar(String commentId, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {

        // Callback form of comment like; pair it with dynamicCommentunstar to toggle the state.
        return  RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).dynamicCommentstar(commentId), callback);
    }

    /**
     *  取消点赞
     * @param tweetId
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> dynamicunstar(String tweetId, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {

        // Unlike on the dynamic itself, keyed by tweetId, not by comment id.
        return  RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).dynamicunstar(tweetId), callback);
    }

    /**
     * 点赞
     * @param tweetId
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> dynamicStar(String tweetId, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {

        // The service name is dynamicStar while the RecordApi method it calls is dynamicstar; both
        // take the tweetId.
        return  RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).dynamicstar(tweetId), callback);
    }

    /**
     * 添加评论
     * @param addCommentOut
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> addComment(AddCommentOut addCommentOut, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {
        Map<String, Object> map = MapUtils.<AddCommentOut>objectToMap(addCommentOut, MapUtils.DATE_YM);

        // Same map conversion as the blocking addComment, but the result is delivered through the
        // callback.
        return  RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).addComment(map), callback);
    }

    /**
     * 获取更多评论
     * @param tweetId
     * @param pager
     * @return
     * @throws BusinessException
     */
    public RecordsWrapper moreComment(String tweetId, CommendPager pager) throws BusinessException {
        // The pager is flattened into a map and sent alongside tweetId, which is passed as a
        // separate argument.
        Map<String, Object> map = MapUtils.<CommendPager>objectToMap(pager, MapUtils.DATE_YM);
        return RestAPI.call(RestAPI.api(RecordApi.class).moreComment(tweetId,map));
    }

    /**
     * 获取更多评论
     * @param tweetId
     * @param pager
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> moreComment(String tweetId, CommendPager pager, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {
        Map<String, Object> map = MapUtils.<CommendPager>objectToMap(pager, MapUtils.DATE_YM);
        // Built first so the returned Call is the one that was executed, as in hotComment and
        // recordDynamicList.
        Call<ResponseDto<RecordsWrapper>> call =  RetrofitAPI.api(RecordApi.class).moreComment(tweetId,map);
        RetrofitAPI.execute(call, callback);
        return call;
    }

    /**
     * 获取热门评论
     * @param tweetId
     * @return
     * @throws BusinessException
     */
    public RecordsWrapper hotComment(String tweetId) throws BusinessException {
        // Blocking fetch of hot comments for one tweetId; no paging parameters are sent.
        return RestAPI.call(RestAPI.api(RecordApi.class).hotComment(tweetId));
    }

    /**
     * 获取热门评论
     * @param tweetId
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> hotComment(String tweetId, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {
        // Keeps the created Call so the caller can cancel the request after it is handed to
        // execute.
        Call<ResponseDto<RecordsWrapper>> call =  RetrofitAPI.api(RecordApi.class).hotComment(tweetId);
        RetrofitAPI.execute(call, callback);
        return call;
    }

    /**
     * 点赞列表
     * @param id
     * @param page
     * @return
     */
    public RecordsWrapper starList(String id,int page) throws BusinessException {

        // id and page go straight to the API with no map conversion; page is a primitive int, so
        // it is never null.
        return  RestAPI.call(RestAPI.api(RecordApi.class).starList(id,page));
    }

    /**
     * 获取所有工程和进展
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> getallRecordProjectAndStage(RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {

        // No request parameters; the whole query is defined by the endpoint.
        return RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).getallRecordProjectAndStage(), callback);
    }

    /**
     * 收藏
     * @param saveEntity
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> myFavorite(SaveEntity saveEntity, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback) {
        // Favorite and history both take a SaveEntity and flatten it the same way with DATE_YM.
        Map<String, Object> map = MapUtils.<SaveEntity>objectToMap(saveEntity, MapUtils.DATE_YM);

        return RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).myFavorite( map), callback);
    }

    /**
     * 获取识别历史
     * @param saveEntity
     * @param callback
     * @return
     */
    public Call<ResponseDto<RecordsWrapper>> myHistory(SaveEntity saveEntity, RetrofitAPI.MyCallback<ResponseDto<RecordsWrapper>> callback){
        Map<String, Object> map = MapUtils.<SaveEntity>objectToMap(saveEntity, MapUtils.DATE_YM);
        // Same conversion as myFavorite, but it is sent to the myHistory endpoint.
        return RetrofitAPI.execute(RetrofitAPI.api(RecordApi.class).myHistory(map), callback);
    }
}
