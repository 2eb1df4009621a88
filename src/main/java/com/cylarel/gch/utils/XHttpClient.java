/*
 * Runs one HTTP GET or POST in the background and hands the response body to a JSONObjectCallback
 * on the UI thread. The first parameter map gives "url", "method" and an optional "token". For
 * POST, a second map gives form fields, and a non-null "file" entry switches to multipart upload.
 * Session, network, version and device headers go on every request. The result is the body text of
 * a 200 response, or "" otherwise.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class XHttpClient extends AsyncTask<Map<String, Object>,Integer, String> {
	private JSONObjectCallback callback;
	/**
	 * Reset to "" at the start of each run, so any failure or non-200 status delivers "".
	 */
	private String json;
	private Activity context;
	// 本地信息存取辅助类
	
	protected SharedPreferencesUtils mPrefUtils = null;
	/**
	 * The Activity is kept to build headers and show network-error toasts.
	 */
	public XHttpClient(Activity context, JSONObjectCallback callback) {
		this.callback = callback;
		this.context=context;
		mPrefUtils = new SharedPreferencesUtils(context,
				R.string.pref_name);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	@Override
	protected String doInBackground(Map<String, Object>... params) {
		Map<String, Object> urlMap = params[0];
		String url = (String) urlMap.get("url");
		Log.d("HttpClient", url + "");

		// Any method other than exactly "POST", including null or "post", sends a GET.
		String method = (String) urlMap.get("method");
		json = "";
		DefaultHttpClient httpClient = null;
		try {
			HttpUriRequest request=null;
			// 设置超时时间
			HttpParams param = new BasicHttpParams();//实例化HttpParams对象
			// Connect timeout 15000 ms, read timeout 30000 ms.
			int REGISTRATION_TIME_OUT = 1000 * 15; //连接超时设置15秒
			HttpConnectionParams.setConnectionTimeout(param, REGISTRATION_TIME_OUT);
			HttpConnectionParams.setSoTimeout(param, 1000 * 30); //读取超时设置30秒

			httpClient=new DefaultHttpClient(param);

			httpClient.getParams().setParameter(
					"http.protocol.content-charset", HTTP.UTF_8);

			if (!"POST".equals(method)) {
				request = new HttpGet(url);
			}else{
				Map<String, Object> nvpsMap ;
				// A POST with no second map returns "" before any request is sent, and
				// onPostExecute still passes "" to the callback.
				try {
				 nvpsMap = params[1];
				}catch(ArrayIndexOutOfBoundsException e){
					e.printStackTrace();
					return "";
				}

				request=new HttpPost(url);
				// If the "file" entry isn't a File, the cast throws; the outer catch shows the
				// error toast and returns "".
				File file = (File) nvpsMap.get("file");
				if(file==null) {
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();

					for (Map.Entry<String, Object> entry : nvpsMap.entrySet()) {
						// Null values are left out; every other value is sent as its toString(),
						// e.g. Integer 5 becomes "5".
						if (entry.getValue() != null) {
							if(entry.getValue() instanceof Integer) {
								nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
							}else {
								nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
							}
						}
					}
					for (int j = 0; j < nvps.size(); j++) {
						Log.d("HttpClient", nvps.get(j).getName() + nvps.get(j).getValue());
					}

					((HttpPost) request).setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				}else{
					fileUpload(request,nvpsMap,file);

				}
			}


			// The header is sent only for a non-empty token, which must be a String because of the
			// cast.
			if (urlMap != null && urlMap.get("token")!=null && urlMap.get("token").toString().length()>0) {
				request.addHeader("x-session-token", (String) urlMap.get("token"));

			}
			request.addHeader("network", NetWorkUtil.getCurrentNetworkType(this.context));
			request.addHeader("version", CommonUtil.getVersionName(this.context));
			request.addHeader("device", CommonUtil.getPhoneInfo(this.context));

			// 显示进度
			publishProgress(10);

			HttpResponse response = httpClient.execute(request);

			// Only status 200 reads the body. Any other code, 201 and 204 included, shows the
			// error toast and leaves "".
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				json = EntityUtils.toString(response.getEntity(), "UTF-8");

			} else {

				CommonUtil.showNetIconToast(this.context,this.context.getString(R.string.network_exception));

				Log.d("HttpClient", json + statusCode);

			}
		} catch (Exception e) {

			Log.d("HttpClient", json);

			// Any exception, e.g. a timeout or an unknown host, ends here with the toast and an
			// empty result.
			CommonUtil.showNetIconToast(this.context,this.context.getString(R.string.network_exception));

			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Each task builds its own client, so shutting it down releases only this
				// request's connections.
				httpClient.getConnectionManager().shutdown();
			}
		}

		return json;
	}

	/**
	 * Every non-null entry except "file" becomes a UTF-8 text part; the file goes last as an
	 * octet-stream part named "file".
	 */
	private void fileUpload(HttpUriRequest post,Map<String, Object> nvpsMap, File file){
		MultipartEntity multipartEntity = new MultipartEntity();
		for (Map.Entry<String, Object> entry : nvpsMap.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}

			Log.d("HttpClientFile", entry.getKey() + entry.getValue().toString());
			if(!"file".equals(entry.getKey())) {
				try {
					multipartEntity.addPart(new FormBodyPart(entry.getKey(), new StringBody(entry.getValue().toString(), Charset.forName("UTF-8")) ));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		multipartEntity.addPart(new FormBodyPart("file",new FileBody(file, "application/octet-stream","UTF-8")));
		((HttpPost) post).setEntity(multipartEntity);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Runs on the UI thread; the callback receives "" on every failure path.
		callback.setServerResult(result);

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

	}

}
