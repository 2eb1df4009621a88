/*
 * Adds a login check and one method per server endpoint on top of BaseBackend. Each endpoint
 * method passes its callback, a Constants path and a parameter map to get or post, and the reply
 * reaches the callback unchanged. Login state is judged only by whether a non-empty pref_token is
 * stored.
 */
package com.cylarel.gch.utils;

import android.app.Activity;

import com.cylarel.gch.LoginActivity;
import com.cylarel.gch.R;

import java.util.Map;

public class Backend extends BaseBackend {
    /**
     * When logged out, it opens LoginActivity and returns false, so the caller should stop its own
     * action.
     */
    public boolean loginCheck(Activity activity) {
        if (!isLoggedIn()) {
            CommonUtil.changeActivity(activity, LoginActivity.class);
            return false;
        }
        return true;
    }

    public boolean isLoggedIn() {
        return !getStorage().get(R.string.pref_token, "").equals("");
    }


    /**
     * Sends the mobile and code with get. On success it stores data.session through set under the
     * key "token" before handing the data map to the caller.
     */
    public void login(final TaskCallback callback, String mobile, String code) {
        get(new TaskCallback() {
            @Override
            public void success(Object message) {
                // The reply must be a map whose data entry is itself a map, or the casts here
                // throw.
                Map<String, Object> data = (Map) ((Map) message).get("data");
                Backend.this.set("token", data.get("session"));
                callback.success(data);
            }

            @Override
            public void fail(Object message) {
                callback.fail(message);
            }
        } , Constants.login, map("mobile",mobile,"code",code));
    }


    public void addFavorite(TaskCallback callback, String entityId, String entityType){
        get(callback,Constants.favorite,map("entityId", entityId, "entityType", entityType));
    }

    /**
     * The page number and the caller's coordinates go along with the entity type as query
     * parameters.
     */
    public void myFavorites(TaskCallback callback, String entityType, int page, double longitude, double latitude){
        get(callback,Constants.myFavorites, map("entityType", entityType, "page", page, "longitude", longitude, "latitude", latitude));
    }

    public void myHistory(TaskCallback callback, String entityType, int page, double longitude, double latitude){
        get(callback,Constants.myHistory, map("entityType", entityType, "page", page, "longitude", longitude, "latitude", latitude));
    }

    public void mySecondhands(TaskCallback callback, int page){
        get(callback, Constants.mySecondhands, map( "page", page));
    }


    /**
     * Detail and refresh calls send no parameters and put the id in the path. For example, id 42
     * requests refreshGoods + "/42".
     */
    public void refreshGoods(TaskCallback callback, String id){
        get(callback, Constants.refreshGoods + "/" + id, null);
    }

    public void myProjects(TaskCallback callback, int page){
        get(callback, Constants.myProjects, map("page", page));
    }

    public void myRecruitments(TaskCallback callback, int page){
        get(callback, Constants.myRecruitments, map("page", page));
    }

    public void refreshRecruitments(TaskCallback callback, String id){
        get(callback,Constants.refreshRecruitements + "/" + id, null);
    }

    public void myEmployments(TaskCallback callback, int page){
        get(callback,Constants.myEmployments, map("page", page));
    }

    public void refreshEmployments(TaskCallback callback, String id){
        get(callback,Constants.refreshEmployments + "/" + id, null);
    }


    public void employmentResumes(TaskCallback callback, String id, int page){
        get(callback,Constants.employmentResumes + "/" + id, map("page", page));
    }
    public void secondhandDetail(TaskCallback callback, String id){
        get(callback,Constants.secondHand+ "/" + id, null);
    }

    /**
     * Update calls post the caller's map as the request data without changing it.
     */
    public void updateSecondhand(TaskCallback callback, Map<String, Object> data){
        post(callback,Constants.updateSecondhand, data);
    }
    public void recruitmentDetail(TaskCallback callback, String id){
        get(callback,Constants.labour + "/" + id, null);
    }

    public void updateRecruitment(TaskCallback callback, Map<String, Object> data){
        post(callback,Constants.updateRecruitment, data);
    }

    public void employmentDetail(TaskCallback callback, String id){
        get(callback, Constants.job + "/" + id, null);
    }

    public void updateEmployment(TaskCallback callback, Map<String, Object> data){
        post(callback,Constants.updateEmployment, data);
    }

    /**
     * Unlike the other detail calls, no slash is added here, so id 42 requests buildingDetail +
     * "42".
     */
    public void projectDetail(TaskCallback callback,String id){
        get(callback, Constants.buildingDetail+id,null);
    }

    public void updateProject(TaskCallback callback, Map<String, Object> data){
        post(callback,Constants.updateProject, data);
    }

}
