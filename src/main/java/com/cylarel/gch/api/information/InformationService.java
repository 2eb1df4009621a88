/*
 * Runs each InformationApi request the same way. Each method turns any input object into a map
 * with MapUtils.objectToMap and MapUtils.DATE_YM, gets the call from RetrofitAPI.api, passes the
 * call and the callback to RetrofitAPI.execute, and returns that same call. Results reach the
 * caller through the callback. The returned Call lets the caller cancel the request or check its
 * state. No state is kept between methods, since each one asks RetrofitAPI for the service again.
 */
package com.cylarel.gch.api.information;

import com.cylarel.gch.api.RetrofitAPI;
import com.cylarel.gch.entity.SaveEntity;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.project_circle.AddCommentOut;
import com.cylarel.gch.entity.project_circle.CommendPager;
import com.cylarel.gch.utils.MapUtils;

import java.util.Map;

import retrofit2.Call;

public class InformationService {

    /**
     * The channel list needs no input, so the call is built directly from the interface.
     */
    public Call<ResponseDto<InformationWrapper>> getChannels(RetrofitAPI.MyCallback entityCallback) {
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).getInformationChannels();
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * The ResourceOut is converted into the form body for the resource list request.
     */
    public Call<ResponseDto<InformationWrapper>> getResources(ResourceOut resourceOut, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> field = MapUtils.objectToMap(resourceOut, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).getResources(field);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * Uses the same conversion as getResources but posts to the favourites endpoint, so one
     * ResourceOut shape serves both lists.
     */
    public Call<ResponseDto<InformationWrapper>> getFavoritesResources(ResourceOut resourceOut, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> field = MapUtils.objectToMap(resourceOut, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).getFavoritesResources(field);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * The pager map goes into the URL query of a GET request, not a form body, alongside the
     * resource id in the path.
     */
    public Call<ResponseDto<InformationWrapper>> getComments(String id, CommendPager pager, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> field = MapUtils.objectToMap(pager, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).moreComment(id, field);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * Hot comments take only the resource id; no paging map is sent.
     */
    public Call<ResponseDto<InformationWrapper>> getHotComments(String id, RetrofitAPI.MyCallback entityCallback) {
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).hotComment(id);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    public Call<ResponseDto<InformationWrapper>> getResourceDetail(String id, RetrofitAPI.MyCallback entityCallback) {
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).getResourceDetail(id);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * The id ends up in the /api/resource/comment/star path; unstar below mirrors this with the
     * unstar path.
     */
    public Call<ResponseDto<InformationWrapper>> star(String id, RetrofitAPI.MyCallback entityCallback) {
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).star(id);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    public Call<ResponseDto<InformationWrapper>> unstar(String id, RetrofitAPI.MyCallback entityCallback) {
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).unstar(id);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * Sends only the id in the path, while deleteDownload and downloads below take a ResourceOut
     * map instead.
     */
    public Call<ResponseDto<InformationWrapper>> download(String id, RetrofitAPI.MyCallback entityCallback) {
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).download(id);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * The resource id goes into the path, and the ResourceOut becomes the form body. Its starlevel
     * is an int, so it is 0 unless set.
     */
    public Call<ResponseDto<InformationWrapper>> starlevel(String id, ResourceOut resourceOut, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> field = MapUtils.objectToMap(resourceOut, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).starlevel(id, field);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * The comment object is converted with the same MapUtils.DATE_YM option as the other maps.
     */
    public Call<ResponseDto<InformationWrapper>> addComment(AddCommentOut addCommentOut, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> addCommentOutMap = MapUtils.objectToMap(addCommentOut, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).addComment(addCommentOutMap);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * deleteDownload and downloads share the ResourceOut conversion but post to separate paths,
     * one under delete/download and one to downloads.
     */
    public Call<ResponseDto<InformationWrapper>> deleteDownload(ResourceOut resourceOut, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> map = MapUtils.objectToMap(resourceOut, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).deleteDownload(map);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    public Call<ResponseDto<InformationWrapper>> downloads(ResourceOut resourceOut, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> map = MapUtils.objectToMap(resourceOut, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).downloads(map);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    /**
     * History and favourites build their maps from SaveEntity rather than ResourceOut.
     */
    public Call<ResponseDto<InformationWrapper>> myHistory(SaveEntity saveEntity, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> field = MapUtils.objectToMap(saveEntity, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).myHistory(field);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }

    public Call<ResponseDto<InformationWrapper>> myFavorite(SaveEntity saveEntity, RetrofitAPI.MyCallback entityCallback) {
        Map<String, Object> field = MapUtils.objectToMap(saveEntity, MapUtils.DATE_YM);
        Call<ResponseDto<InformationWrapper>> call = RetrofitAPI.api(InformationApi.class).myFavorite(field);
        RetrofitAPI.execute(call, entityCallback);
        return call;
    }
}
