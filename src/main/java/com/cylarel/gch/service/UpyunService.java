/*
 * Uploads a local file to a storage host as a multipart form. token() fetches upload credentials
 * with a synchronous call, and TokenHolder caches them process-wide, refetching when they are
 * absent or older than 20 minutes. upload() builds the file part and form fields from the cached
 * token, derives a base URL from the token's host and returns imagePrefix plus the URL the server
 * reports. Server-side problems become BusinessException; an IOException is logged and turned into
 * BusinessException.network().
 */
package com.cylarel.gch.service;

import android.util.Log;

import com.cylarel.gch.api.RestAPI;
import com.cylarel.gch.api.upyun.UpyunApi;
import com.cylarel.gch.api.upyun.UpyunWrapper;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.entity.upyun.UpyunDto;
import com.cylarel.gch.service.exception.BusinessException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class UpyunService {

    /**
     * Class.toString() adds a "class " prefix, giving "===class
     * com.cylarel.gch.service.UpyunService===".
     */
    public static final String LOG_TAG = "===" + UpyunService.class + "===";

    /**
     * 获取UPYun令牌
     *
     * @return
     */
    public static UpyunDto token() throws BusinessException {
        // Runs call.execute() on the calling thread, so this blocks until the server replies.
        try {
            Call<ResponseDto<UpyunWrapper>> call = RestAPI.api(UpyunApi.class).upyun();
            Response<ResponseDto<UpyunWrapper>> response = call.execute();
            ResponseDto<UpyunWrapper> dto = response.body();
            // Retrofit gives a null body for non-success HTTP responses, so those are reported as
            // a network error.
            if (dto == null) {
                throw BusinessException.network();
            }
            // A body whose code is anything but "OK" is raised with the server's own code and
            // message.
            if (!"OK".equals(dto.code)) {
                throw BusinessException.build(dto.code, dto.message);
            }
            UpyunWrapper wrapper = dto.data;
            return wrapper.upyun;
        } catch (IOException e) {
            // The exception is logged before it is replaced, because BusinessException.network()
            // carries no cause.
            Log.w(LOG_TAG, "数据通信错误:" + e);
            throw BusinessException.network();
        }
    }

    /**
     * One media type is used for the file part and for every text field of the form.
     */
    static final String FILE_MEDIA_TYPE = "multipart/form-data";

    /**
     * The static fields are shared by all threads; popup is synchronized on the class, so
     * concurrent uploads never fetch tokens in parallel.
     */
    static class TokenHolder {
        private static UpyunDto upyun;
        private static long lastSyncTokenTime = 0L;

        public synchronized static UpyunDto popup() throws BusinessException {
            // The limit is 20 * 60 * 1000 = 1,200,000 ms; a token stamped at 0 is reused at
            // 1,200,000 and refetched at 1,200,001. If token() throws, neither field changes, so
            // the next call tries again.
            if (upyun == null || System.currentTimeMillis() - lastSyncTokenTime > 20 * 60 * 1000) {
                // 判断空或者超过20分钟后, 重新获取
                upyun = token();
                // Stamped after the fetch returns, so the 20-minute window starts when the token
                // is received.
                lastSyncTokenTime = System.currentTimeMillis();
            }
            return upyun;
        }
    }

    /**
     * 上传文件
     *
     * @param path 本地存储路径
     * @return
     */
    public static String upload(String path) throws BusinessException {
        try {
            // 准备文件
            File imageFile = new File(path);
            // A missing file fails with ERROR_LOCAL_REASON before any network call, including the
            // token fetch.
            if (!imageFile.exists()) {
                throw BusinessException.build("ERROR_LOCAL_REASON", "文件不存在:" + path);
            }
            // The file is wrapped as a body with the form media type; its bytes are read from disk
            // when the request is written.
            RequestBody requestFile = RequestBody.create(MediaType.parse(FILE_MEDIA_TYPE), imageFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", imageFile.getName(), requestFile);
            // 准备令牌
            UpyunDto upyun = TokenHolder.popup();
            // 过滤出参数
            Map<String, RequestBody> params = new HashMap<>();
            // The five form fields come straight from the cached token, which TokenHolder.popup()
            // supplied just above.
            params.put("bucket", RequestBody.create(MediaType.parse(FILE_MEDIA_TYPE), upyun.bucket));
            // expiration is turned into a string by concatenating it with an empty string.
            params.put("expiration", RequestBody.create(MediaType.parse(FILE_MEDIA_TYPE), upyun.expiration + ""));
            params.put("save-key", RequestBody.create(MediaType.parse(FILE_MEDIA_TYPE), upyun.saveKey));
            params.put("policy", RequestBody.create(MediaType.parse(FILE_MEDIA_TYPE), upyun.policy));
            params.put("signature", RequestBody.create(MediaType.parse(FILE_MEDIA_TYPE), upyun.signature));
            // 动态地址
            String baseUrl = upyun.host.substring(0, upyun.host.indexOf("/", 10));
            UpyunApi api = RestAPI.file(baseUrl, UpyunApi.class);
            // 调用上传
            Call<UpyunApi.UpyunResponse> call = api.upload(upyun.host, params, body);
            Response<UpyunApi.UpyunResponse> response = call.execute();
            UpyunApi.UpyunResponse dto = response.body();
            // A missing body or any code other than 200 is an error; the server message is kept
            // when present, otherwise null.
            if (dto == null || dto.code != 200) {
                throw BusinessException.build("ERROR_LOCAL_REASON", dto == null ? null : dto.message);
            }
            // The result is a plain string concatenation of imagePrefix and the url the server
            // returned.
            return upyun.imagePrefix + dto.url;
        } catch (IOException e) {
            Log.w(LOG_TAG, "数据通信错误:" + e);
            // I/O failures from either the token fetch or the upload end here as a network
            // BusinessException.
            throw BusinessException.network();
        }
    }

}
