/*
 * Builds the Retrofit service proxies and runs their calls. api() pairs a shared Gson, which reads
 * dates as epoch milliseconds, with an OkHttp client that stamps session and device headers on
 * every request and, when error logging is on, logs each exchange in full. execute() enqueues a
 * call and turns the outcome into MyCallback events: success, business error, forced re-login or
 * network error. Each delivered outcome ends with onEndToDo. file() builds a separate client with
 * long timeouts and none of the shared headers or adapters.
 */
package com.cylarel.gch.api;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.cylarel.gch.ShopApp;
import com.cylarel.gch.activity.ReloginActivity;
import com.cylarel.gch.entity.base.DataDto;
import com.cylarel.gch.entity.base.ResponseDto;
import com.cylarel.gch.service.exception.BusinessException;
import com.cylarel.gch.session.ContextUtil;
import com.cylarel.gch.session.Sessions;
import com.cylarel.gch.utils.Constants;
import com.cylarel.gch.utils.LogUtils;
import com.cylarel.gch.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitAPI {

    public static final String API_PREFIX = "/api";
    private static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        registerTypes(builder);
        gson = builder.create();
    }

    private static void registerTypes(GsonBuilder builder) {
        // Treats the JSON value as a number of milliseconds since the epoch, so 1500 becomes a
        // Date 1.5 seconds after it. A non-primitive value or a non-numeric string makes getAsLong
        // throw during parsing.
        registerTypes(builder, Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
    }

    private static <T> void registerTypes(GsonBuilder builder, Type type, Object typeAdapter) {
        builder.registerTypeAdapter(type, typeAdapter);
    }

    /**
     * Each call makes a new Retrofit and a new OkHttpClient, and reads Utils.getBaseUrl() again,
     * so a changed base URL takes effect on the next api() call. Proxies made earlier keep their
     * old URL.
     */
    public static <T> T api(Class<T> clazz) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getBaseUrl())
                .client(genericClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(clazz);
    }

    /**
     * The interceptor below runs on every request from this client. It rebuilds the request with
     * the session token and the network, version and device values from ContextUtil, then either
     * proceeds directly or goes through logForHttp.
     */
    static OkHttpClient genericClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.e(message);
            }
        });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // addHeader appends rather than replaces, so a header of the same name already set
                // on the request is sent twice.
                Request request = chain.request().newBuilder()
                        .addHeader("x-session-token", Sessions.token())
                        .addHeader("network", ContextUtil.network())
                        .addHeader("version", ContextUtil.version())
                        .addHeader("device", ContextUtil.device())
                        .build();


                // allowE is checked per request, so logging can be switched on or off without
                // rebuilding the client.
                return LogUtils.allowE ? logForHttp(chain, request) : chain.proceed(request);
            }
        });
        return builder.build();
    }

    /**
     * Proceeds with the request and logs the request and response details.
     */
    @NonNull
    private static Response logForHttp(Interceptor.Chain chain, final Request request) throws IOException {
        // The text is gathered into one buffer and written with a single LogUtils.e call, so one
        // exchange reads as one block in the log.
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        StringBuffer sb = new StringBuffer();
        sb.append("http request start ------ \n");
        sb.append("request: " + "--> " + request.method() + ' '
                + request.url() + '\n');
        if (hasRequestBody) {
            // Serializes the whole request body into an in-memory buffer and decodes it as UTF-8
            // whatever its content type, so a large or binary upload is fully copied here.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            sb.append("param[" + buffer.readString(UTF8) + "]\n");
        }
        Headers headers = request.headers();
        sb.append("request Header [");
        for (int i = 0, count = headers.size(); i < count; i++) {
            String name = headers.name(i);
            // Content-Type and Content-Length are left out. Every other header is written as
            // "name: value ,", with the session token value replaced by asterisks.
            if (!"Content-Type".equalsIgnoreCase(name)
                    && !"Content-Length".equalsIgnoreCase(name)) {
                // the session token is not written to the log
                String value = "x-session-token".equalsIgnoreCase(name) ? "***" : headers.value(i);
                sb.append(name + ": " + value + " ,");
            }
        }
        sb.append("]\n");
        // The timing covers only chain.proceed, up to the arrival of the response. It does not
        // include the body buffering below.
        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime()
                - startNs);
        sb.append("response <-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + tookMs + "ms)" + '\n');
        if (response.body() != null) {
            ResponseBody responseBody = response.body();
            // contentLength() is -1 when the length is unknown, so chunked bodies are still
            // logged. Only a body declared empty is skipped.
            if (responseBody.contentLength() != 0) {
                BufferedSource source = responseBody.source();
                // Requesting Long.MAX_VALUE bytes buffers the entire body in memory. Reading a
                // clone of that buffer leaves the original unread, so the Gson converter can still
                // parse the response that is returned.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                sb.append("body: " + buffer.clone().readString(UTF8));
            }
        }
        sb.append("\nhttp response end ------ \n ");
        LogUtils.e(sb.toString());
        return response;
    }

    /**
     * logForHttp reads this field only when a request runs, so declaring it after that method does
     * not matter.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Uses 60-second connect and read timeouts and an 80-second write timeout for slow transfers.
     * There are no session headers, no logging and default Gson without the Date adapter, so dates
     * in these responses are not read as epoch milliseconds.
     */
    public static <T> T file(String host, Class<T> clazz) throws IOException {
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(80, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(clazz);
    }

    /**
     * execute() calls onSuccess or onFailure first and then onEndToDo. On a session-expired code
     * it calls only onEndToDo, so cleanup belongs in onEndToDo.
     */
    public interface MyCallback<T extends ResponseDto> {
        void onSuccess(T entity);

        void onFailure(Throwable e);

        void onEndToDo();
    }

    /**
     * Enqueues the call so the result arrives through Retrofit's callback executor, which is the
     * main thread on Android. The callback may be null, in which case outcomes are only logged.
     */
    public static <T extends DataDto> Call<ResponseDto<T>> execute(Call<ResponseDto<T>> call, final MyCallback callback) {
        call.enqueue(new Callback<ResponseDto<T>>() {
            @Override
            public void onResponse(Call<ResponseDto<T>> call, retrofit2.Response<ResponseDto<T>> response) {

                // A cancelled call gets no callback at all, not even onEndToDo. Only the hash-code
                // log line below still runs.
                if (!call.isCanceled()) {
                    // Only HTTP 200 counts as a response. Any other status, including other 2xx
                    // codes such as 201, is reported as a network error.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        ResponseDto<T> dto = response.body();
                        // Business success is signalled by the body's code being the string "OK",
                        // separate from the HTTP status.
                        if ("OK".equals(dto.code)) {
                            if (callback != null) {
                                callback.onSuccess(dto);
                                callback.onEndToDo();
                            }
                        } else {
                            // The session-expired code opens the re-login screen only while
                            // Constants.isReloginShow is set. FLAG_ACTIVITY_NEW_TASK is needed
                            // because the activity starts from the application context, not from
                            // an Activity. The early return skips onFailure.
                            if (Constants.isReloginShow && Constants.ERR_GLOBAL_SESSION_EXPIRED.equals(dto.code)) {
                                // 重新登录
                                Intent intent = new Intent(ShopApp.getInstance(), ReloginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ShopApp.getInstance().startActivity(intent);
                                if (callback != null) {
                                    callback.onEndToDo();
                                }
                                return;
                            }

                            // Any other business code becomes a BusinessException carrying the
                            // server's message.
                            if (callback != null) {
                                callback.onFailure(BusinessException.build(dto.message));
                                callback.onEndToDo();
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(BusinessException.network());
                            callback.onEndToDo();
                        }
                    }
                }
                // Logs on every response, cancelled or not, to follow the call by its hash code.
                LogUtils.e("onResponse channels hashCode = " + call.hashCode() + " isCanceled = " + call.isCanceled());
            }

            @Override
            public void onFailure(Call<ResponseDto<T>> call, Throwable t) {
                if (!call.isCanceled()) {
                    String network = ContextUtil.network();
                    // An empty network type from ContextUtil means there is no connection, so a
                    // network error is reported. With a connection the transport failure is
                    // reported as a fixed server-error message instead.
                    if (TextUtils.isEmpty(network)) {
                        if (callback != null) {
                            callback.onFailure(BusinessException.network());
                            callback.onEndToDo();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(BusinessException.build("服务器出错"));
                            callback.onEndToDo();
                        }
                    }
                }

                LogUtils.e("onFailure channels hashCode = " + call.hashCode() + " isCanceled = " + call.isCanceled());
            }
        });
        // The same Call is returned so the caller can cancel it later, which suppresses all
        // callbacks.
        return call;
    }

    /**
     * Uses Class.toString, so the tag reads "===class com.cylarel.gch.api.RetrofitAPI===".
     */
    public static final String LOG_TAG = "===" + RetrofitAPI.class + "===";
}
