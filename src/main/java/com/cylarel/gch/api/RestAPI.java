/*
 * Runs Retrofit calls synchronously on the calling thread and unwraps the ResponseDto envelope,
 * returning data when code is "OK" and otherwise throwing a BusinessException. api and file just
 * hand out RetrofitAPI services. call and callNoRelogin differ only in whether a session-expired
 * code may open the relogin screen. Because execute blocks until the reply arrives, Android will
 * not let these calls run on the main thread.
 */
package com.cylarel.gch.api;

import android.content.Intent;
import android.text.TextUtils;

import com.cylarel.gch.ShopApp;
import com.cylarel.gch.activity.ReloginActivity;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.ContextUtil;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.LogUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

/**
 * RetrofitAPI 的同步版本：同一个客户端和 Gson，在调用线程上等待回复，
 * 成功返回回复的 data，失败按 RetrofitAPI.execute 的判定抛出 BusinessException。
 */
public class RestAPI {

    public static <T> T api(Class<T> clazz) {
        return RetrofitAPI.api(clazz);
    }

    public static <T> T file(String host, Class<T> clazz) throws IOException {
        return RetrofitAPI.file(host, clazz);
    }

    public static <T extends DataDto> T call(Call<ResponseDto<T>> call) throws BusinessException {
        return call(call, true);
    }

    /**
     * 会话过期时不打开重新登录页面
     */
    public static <T extends DataDto> T callNoRelogin(Call<ResponseDto<T>> call) throws BusinessException {
        return call(call, false);
    }

    /**
     * Failures come in three kinds: transport or parse errors, any HTTP status other than 200, and
     * a body whose code is not "OK"; each one ends in a BusinessException.
     */
    private static <T extends DataDto> T call(Call<ResponseDto<T>> call, boolean relogin) throws BusinessException {
        Response<ResponseDto<T>> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            // 通信或解析失败：没有网络算网络故障，否则算服务器出错
            LogUtils.e("RestAPI " + call.request().url() + " " + e);
            // An empty result from ContextUtil.network() is taken as no connection and gives the
            // network error; any other failure is reported as 服务器出错.
            throw TextUtils.isEmpty(ContextUtil.network()) ? BusinessException.network() : BusinessException.build("服务器出错");
        }
        // 只有 200 算成功送达
        if (response.code() != HttpURLConnection.HTTP_OK) {
            throw BusinessException.network();
        }
        // Gson has already parsed the body into the envelope; when code is "OK", data is returned
        // as is, even if null.
        ResponseDto<T> dto = response.body();
        if ("OK".equals(dto.code)) {
            return dto.data;
        }
        // The relogin screen opens only when the caller allows it, Constants.isReloginShow is on
        // and the code is the session-expired one; the BusinessException is thrown in every case.
        if (relogin && Constants.isReloginShow && Constants.ERR_GLOBAL_SESSION_EXPIRED.equals(dto.code)) {
            Intent intent = new Intent(ShopApp.getInstance(), ReloginActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ShopApp.getInstance().startActivity(intent);
        }
        throw BusinessException.build(dto.code, dto.message);
    }
}
