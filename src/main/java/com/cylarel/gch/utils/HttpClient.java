/*
 * Runs one HTTP GET or POST on AsyncTask's background thread and hands the response body to a
 * JSONObjectCallback on the UI thread. doInBackground reads url, method and token from the first
 * map. For a POST, a second map supplies either url-encoded form fields or, when it holds a "file"
 * entry, a multipart body built by fileUpload. Every request gets network, version and device
 * headers. A non-200 status, any exception or a missing POST map all produce an empty string,
 * which onPostExecute passes to the callback unchanged.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.cylarel.gch.R;
import com.cylarel.gch.callback.JSONObjectCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpClient extends AsyncTask<Map<String, Object>, Integer, String> {

	/**
	 * Holds the result body; reset to empty at the start of each doInBackground run and on every
	 * failure path.
	 */
	private String json;
	protected SharedPreferencesUtils mPrefUtils = null;
	private JSONObjectCallback callback;
	private Activity context;

	public HttpClient(Activity context,JSONObjectCallback callback) {
		this.callback = callback;
		this.context = context;
		mPrefUtils = new SharedPreferencesUtils(context,
				R.string.pref_name);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 在doInBackground 执行之前, 可以在此编辑UI 如显示等候提示
	}

	/**
	 * Only param[0] and, for POST, param[1] are read; param[0] must carry "url" and may carry
	 * "method" and "token".
	 */
	@Override
	protected String doInBackground(Map<String, Object>... param) {
		Map<String, Object> reqMap = param[0];
		HttpUriRequest request = null;
		String actionurl = ((String) reqMap.get("url"));

		LogUtils.e("" + actionurl);
		String method = (String) reqMap.get("method");
		json = "";
		DefaultHttpClient client = null;
		try {
			// 这里开始执行通信过程
			BasicHttpParams httpParams = new BasicHttpParams();
			// 连接建立的超时限制,15秒(15000)
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
			// 请求完成的超时限制,30秒(30000)
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			client = new DefaultHttpClient(httpParams);
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");

			// Any method value other than exactly "POST", null included, produces a GET; calling
			// equals on the literal keeps a null method from throwing.
			if (!"POST".equals(method)) {
				request = new HttpGet(actionurl);
			} else {
				// 如果是POST方式
				Map<String, Object> postParam;
				// A POST without a second map returns an empty result at once, and the finally
				// block still shuts the client down.
				try {
					postParam = param[1];
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					return "";
				}
				request = new HttpPost(actionurl);
				File file = ((File) (postParam.get("file")));
				// Without a "file" entry, each non-null value is sent through toString() as a
				// UTF-8 form field in map iteration order, e.g. {name=Li, age=3} becomes
				// name=Li&age=3; null values are dropped.
				if (file == null) {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					for (Map.Entry<String, Object> entry : postParam.entrySet()) {
						if (entry.getValue() != null) {
							if(entry.getValue() instanceof Integer){
								nvps.add(new BasicNameValuePair(entry.getKey(),
										entry.getValue().toString()));
							}else{
								nvps.add(new BasicNameValuePair(entry.getKey(),
										entry.getValue().toString()));
							}
						}
					}
					for (int j = 0; j < nvps.size(); j++) {
						LogUtils.e(new StringBuilder().append(nvps.get(j).getName())
								.append(nvps.get(j).getValue()).toString());
					}
					((HttpPost) request).setEntity(new UrlEncodedFormEntity(
							nvps, "UTF-8"));
				} else {
					// 如果是上传文件
					fileUpload(request, postParam, file);
				}
			}
			// 判断是否已存有token值
			if (reqMap != null && reqMap.get("token") != null
					&& reqMap.get("token").toString().length() > 0) {
				// Added only for a non-empty token; the value is cast to String, so a token of
				// another type throws and ends in the empty-result path.
				request.addHeader("x-session-token", (String) reqMap.get("token"));
			}

			// 添加连接信息表头
			request.addHeader("network", NetWorkUtil.getCurrentNetworkType(context));

			// 添加连接app版本信息表头
			request.addHeader("version", CommonUtil.getVersionName(context));

			// 添加设备表头
			request.addHeader("device", CommonUtil.getPhoneInfo(context));

			// Triggers onProgressUpdate on the UI thread, which here only calls super.
			publishProgress(10);

			HttpResponse response = client.execute(request);
			int statcode = response.getStatusLine().getStatusCode();
			// Only status 200 counts as success, with the body decoded as UTF-8; a 404 or 500
			// gives the same empty string as a network error, so callers cannot tell them apart.
			if (statcode == HttpStatus.SC_OK) {
				json = EntityUtils.toString(response.getEntity(), "UTF-8");

			} else {
				json = "";
			}
			LogUtils.e("" + json + statcode + " url = " + actionurl);
		} catch (Exception e) {
			json = "";
			LogUtils.e("" + json + e.getMessage() + " url = " + actionurl);
			e.printStackTrace();
		} finally {
			// client is still null if the failure came before it was built; each run creates its
			// own client, so shutting its connection manager releases only this task's
			// connections.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		// return request返回json参
		return json;
	}

	/**
	 * 上传文件
	 * 
	 * @param request
	 *            请求
	 * @param postParam
	 *            携带的参数
	 * @param file
	 *            文件
	 */
	private void fileUpload(HttpUriRequest request,
			Map<String, Object> postParam, File file) {
		// 上传文件
		MultipartEntity multipartEntity = new MultipartEntity();
		// Every non-null entry except "file" becomes a UTF-8 text part; the file is appended last
		// as an application/octet-stream part named "file".
		for (Map.Entry<String, Object> entry : postParam.entrySet()) {
			LogUtils.e("" + entry.getKey() + entry.getValue());
			if (!"file".equals(entry.getKey()) && entry.getValue() != null) {
				try {

					multipartEntity.addPart(new FormBodyPart(entry.getKey(),
							new StringBody(entry.getValue().toString(), Charset
									.forName("UTF-8"))));
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
		}
		multipartEntity.addPart(new FormBodyPart("file", new FileBody(file,
				"application/octet-stream", "UTF-8")));
		((HttpPost) request).setEntity(multipartEntity);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		// 可以根据进度的更新在UI上提示改变
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Receives doInBackground's return value on the UI thread, which is the empty string on
		// any failure.
		callback.setServerResult(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// 取消 AsyncTask 的时候回被调用的函数，主要是调用AsyncTask的cancel()的时候

	}

}
