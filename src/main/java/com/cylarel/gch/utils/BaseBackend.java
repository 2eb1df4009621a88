/*
 * Base class for HTTP backend clients. request turns a parameter map into a query string for GET
 * or into a UTF-8 form body for POST. It adds the stored session token and a header map, sends the
 * request through one lazily built HttpClient, and turns the JSON reply into nested HashMaps,
 * Lists, Booleans and Strings. The callback overloads wrap that same blocking request in a
 * BackendTask handed to the Executor. Executor, logger and storage are plain fields with no
 * defaults, so setExecutor, setLogger and setStorage must all be called before any request, since
 * each request logs and reads the token from storage.
 */
package com.cylarel.gch.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public abstract class BaseBackend {
    /**
     * Shared by every instance and mutable. An entry put into it would be sent by every call that
     * passes it, such as get(callback, uri).
     */
    public static final Map<String, Object> EMPTY_PARAMS = new HashMap<String, Object>();

    private Executor executor;
    private LoggerAdapter logger;
    private StoreAdapter storage;

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public LoggerAdapter getLogger() {
        return logger;
    }

    public void setLogger(LoggerAdapter logger) {
        this.logger = logger;
    }

    public StoreAdapter getStorage() {
        return storage;
    }

    public void setStorage(StoreAdapter storage) {
        this.storage = storage;
    }

    /**
     * Read only when the client is first built, so later changes here don't affect an existing
     * client. Connecting fails after 15 s, and a read fails after 30 s of socket inactivity.
     */
    protected HttpParams getParams() {
        HttpParams params = new BasicHttpParams();
        params.setParameter("http.protocol.content-charset", HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        return params;
    }

    /**
     * Returns a fresh map on each call, so callers may add to it. Every overload without a headers
     * argument uses it.
     */
    protected Map<String, Object> defaultHeaders() {
        return map("device", "iPhone(5s)_8.4", "network", "3g", "version", "2.1.2");
    }

    private HttpClient client;

    /**
     * Built on first use and kept for the life of this object, so all requests share the same
     * client and its connection handling.
     */
    protected HttpClient getClient() {
        if (client == null) {
            client = new DefaultHttpClient(getParams());
        }
        return client;
    }

    /**
     * Reads arguments as key, value pairs. Keys go through String.valueOf, so a null key becomes
     * "null", a later duplicate key overwrites an earlier one, and an unpaired last key is
     * dropped; e.g. map("a", 1, "b") gives {a=1}.
     */
    public Map<String, Object> map(Object... params) {
        Map<String, Object> ret = new HashMap<String, Object>();
        for (int i = 0; i < params.length; i += 2) {
            String key = String.valueOf(params[i]);
            if (i + 1 < params.length) {
                Object value = params[i + 1];
                ret.put(key, value);
            }
        }
        return ret;
    }

    /**
     * Recurses through objects and arrays. Numbers come back as their string text rather than a
     * numeric type, so callers must parse them, and JSON null or a null argument yields null.
     * Objects become HashMaps, so the key order of the reply is not kept.
     */
    public Object translate(JsonElement json) {
        Object result = null;
        if (json instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) json;
            HashMap map = new HashMap();
            result = map;
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                map.put(entry.getKey(), translate(entry.getValue()));
            }
        } else if (json instanceof JsonArray) {
            JsonArray jsonArray = (JsonArray) json;
            List arr = new ArrayList();
            for (JsonElement jsonElement : jsonArray) {
                arr.add(translate(jsonElement));
            }
            result = arr;
        } else if (json instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) json;
            if (primitive.isBoolean()) {
                result = Boolean.valueOf(primitive.getAsBoolean());
            } else if (primitive.isNumber()) {
                result = primitive.getAsString();
            } else if (primitive.isString()) {
                result = primitive.getAsString();
            }
        }
        return result;
    }


    /**
     * These four logging methods need setLogger first; with no logger they throw
     * NullPointerException.
     */
    public void debug(String format, Object... args) {
        getLogger().debug(format, args);
    }

    public void info(String format, Object... args) {
        getLogger().info(format, args);
    }

    public void warn(String format, Object... args) {
        getLogger().warn(format, args);
    }

    public void error(String format, Object... args) {
        getLogger().error(format, args);
    }

    /**
     * The storage accessors delegate to the StoreAdapter and need setStorage first.
     */
    public Object get(String key) {
        return getStorage().get(key);
    }

    public Object get(String key, Object defaultValue) {
        return getStorage().get(key, defaultValue);
    }

    public void set(String key, Object value) {
        getStorage().set(key, value);
    }

    /**
     * Gson throws on malformed text; otherwise the result has the shapes produced by translate.
     */
    public Object parseJson(String json) {
        return translate(getJsonParser().parse(json));
    }

    private JsonParser jsonParser;

    protected JsonParser getJsonParser() {
        if (jsonParser == null) {
            jsonParser = new JsonParser();
        }
        return jsonParser;
    }

    /**
     * The stored value is cast, so anything other than a String under "token" raises
     * ClassCastException. A null result means no session header is sent.
     */
    protected String getToken() {
        return (String) get("token");
    }

    /**
     * A Map argument is more specific than Object, so a subclass call get(key, someMap) resolves
     * here and sends an HTTP request instead of doing the storage lookup.
     */
    protected Object get(String uri, Map<String, Object> params) throws IOException {
        return get(uri, params, defaultHeaders());
    }

    protected Object get(String uri, Map<String, Object> params, Map<String, Object> headers) throws IOException {
        return request(uri, "get", params, headers);
    }


    protected Object post(String uri, Map<String, Object> params) throws IOException {
        return post(uri, params, defaultHeaders());
    }

    protected Object post(String uri, Map<String, Object> params, Map<String, Object> headers) throws IOException {
        return request(uri, "post", params, headers);
    }

    /**
     * Runs request on the Executor, which decides when and on which thread the callback gets the
     * result or the failure. The task ignores its args.
     */
    protected void request(TaskCallback callback, final String uri, final String method, final Map<String, Object> params, final Map<String, Object> headers) {
        getExecutor().execute(new BackendTask() {
            @Override
            public Object execute(Object[] args) throws Exception {
                return request(uri, method, params, headers);
            }
        }, callback);
    }

    /**
     * Sends EMPTY_PARAMS, which is non-null, so the URL still gets a trailing "?" with an empty
     * query. Default headers are built when the task runs, not when it is queued.
     */
    protected void get(TaskCallback callback, final String uri) {
        getExecutor().execute(new BackendTask() {
            @Override
            public Object execute(Object[] args) throws Exception {
                return request(uri, "get", EMPTY_PARAMS, defaultHeaders());
            }
        }, callback);
    }

    protected void get(TaskCallback callback, final String uri, final Map<String, Object> params) {
        getExecutor().execute(new BackendTask() {
            @Override
            public Object execute(Object[] args) throws Exception {
                return request(uri, "get", params, defaultHeaders());
            }
        }, callback);
    }

    protected void get(TaskCallback callback, final String uri, final Map<String, Object> params, final Map<String, Object> headers) {
        getExecutor().execute(new BackendTask() {
            @Override
            public Object execute(Object[] args) throws Exception {
                return request(uri, "get", params, headers);
            }
        }, callback);
    }

    protected void post(TaskCallback callback, final String uri, final Map<String, Object> params, final Map<String, Object> headers) {
        getExecutor().execute(new BackendTask() {
            @Override
            public Object execute(Object[] args) throws Exception {
                return request(uri, "post", params, headers);
            }
        }, callback);
    }

    protected void post(TaskCallback callback, final String uri, final Map<String, Object> params) {
        getExecutor().execute(new BackendTask() {
            @Override
            public Object execute(Object[] args) throws Exception {
                return request(uri, "post", params, defaultHeaders());
            }
        }, callback);
    }

    /**
     * Blocks until the reply is read. The method name is compared case-insensitively, and anything
     * other than "get" is sent as POST.
     */
    protected Object request(String uri, String method,
                             Map<String, Object> params, Map<String, Object> headers) throws IOException {
        getLogger().debug("Requesting uri {0} with method {1} args {2} and headers {3}", uri, method, params, headers);
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Values go through String.valueOf, so a null value is sent as the text "null".
                requestParams.add(new BasicNameValuePair(param.getKey(), String.valueOf(param.getValue())));
            }
        }
        HttpUriRequest request;
        if (method.toLowerCase().equals("get")) {
            String url = uri;
            // A non-null map always adds "?", even when it is empty; only a null map leaves the
            // URI untouched.
            if (params != null) {
                url += "?" + URLEncodedUtils.format(requestParams, "UTF-8");
            }
            request = new HttpGet(url);
        } else {
            request = new HttpPost(uri);
            ((HttpPost) request).setEntity(new UrlEncodedFormEntity(requestParams, HTTP.UTF_8));
        }
        // The token header is added before the caller's headers. addHeader appends rather than
        // replaces, so a caller header with the same name is sent as a second header.
        String token = getToken();
        if (token != null) {
            request.addHeader("x-session-token", token);
        }
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                request.addHeader(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        return getClient().execute(request, new ResponseHandler<Object>() {
            @Override
            public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                // Any status other than 200, including other 2xx codes, becomes an IOException
                // whose message is the response body.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
                }
                String value = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                // The body is parsed inside the handler, so the caller receives the translated
                // value rather than the raw text.
                return value != null ? parseJson(value) : null;
            }
        });
    }
}
