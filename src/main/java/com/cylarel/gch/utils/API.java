/*
 * Static helpers that fetch an instant-messaging token from the server, connect RongIM with it,
 * and register the providers RongIM uses to show user names and photos. getImdData must run first,
 * because it stores the preference helper and the token in static fields that the later calls
 * read. Every server reply passes through ShowToast, which turns a failed reply into a toast and a
 * null map. After a successful connect, the user's own name and photo are pushed to RongIM.
 * setHead(Activity) then installs a provider that looks each user up on the server.
 */
package com.cylarel.gch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.cylarel.gch.R;
import com.cylarel.gch.callback.JSONObjectCallback;
import com.cylarel.gch.callback.MessageCallback;
import com.cylarel.gch.im.RongCloudEvent;
import com.cylarel.gch.session.Sessions;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
public class API {
	/**
	 * Assigned by getImdData. getAllMember reads it directly, so getAllMember must not run before
	 * getImdData.
	 */
	public static SharedPreferencesUtils mPrefUtils;
	/**
	 * Token taken from the imToken reply. connectRongIM does nothing while it is null.
	 */
	public static String mRongYunToken;
	public static int notify = 0;

	/**
	 * Returns the parsed map only when its code equals Constants.OK. Any other code, unparseable
	 * data or an exception yields null after the user has been shown a toast.
	 */
	public static Map<String, Object> ShowToast(final Activity context,
			String data) {
		Map<String, Object> result = null;
		try {
			result = (Map<String, Object>) StringUtils.parseJson(data);
			if (result == null || result.get(Constants.code) == null
					|| !result.get(Constants.code).toString()
							.equals(Constants.OK)) {
				// A missing map or code, or the unlogin or exception code, shows the generic
				// network message. Any other non-OK code shows the server's own message instead.
				if (result == null
						|| result.get(Constants.code) == null
						|| (result.get(Constants.code).toString()
								.equals(Constants.unlogin) || result.get(
								Constants.code).toString()
								.equals(Constants.exception))) {

					CommonUtil.showNetIconToast(context,
							context.getString(R.string.network_exception));
				} else {
					CommonUtil.showToast(context, result.get(Constants.message));
				}
				result = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	public static void getImdData(final Activity context,
			SharedPreferencesUtils prefUtils, final int type) {
		final Map<String, Object> param;
		LogUtils.e(Sessions.getCurrentUser(context).id);
		param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.imToken;
		param.put("url", url);
		mPrefUtils = prefUtils;
		// The session token is attached only when one is stored, so a logged-out call goes out
		// without it.
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Type 1 shows a progress dialog, which the reply callback dismisses whatever the reply
		// contains.
		if (type == 1) {
			CommonUtil.showProgressDialog(context);
		}
		new HttpClient(context, new JSONObjectCallback() {
			@Override
			public void setServerResult(String mdata) {
				Map<String, Object> reply = API.ShowToast(context, mdata);
				if (type == 1) {
					CommonUtil.dismissProgressDialog();
				}
				// Only a reply carrying data.token updates mRongYunToken and starts the connect.
				// Other replies leave the old token in place.
				if (reply != null && reply.get("data") != null) {
					Map<String, Object> data = (Map<String, Object>) reply
							.get("data");
					if (data.get("token") != null) {
						mRongYunToken = data.get("token").toString();
						connectRongIM(context);
					}
				}
			}
		}).execute(param, params);
	}

	private static void connectRongIM(final Activity context) {
		if (RongIM.getInstance() != null && mRongYunToken != null) {
			try {
				RongIM.connect(mRongYunToken, new RongIMClient.ConnectCallback() {
					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
						LogUtils.e("IMconnect onError:" + arg0);
					}

					@Override
					public void onSuccess(final String userId) {
						LogUtils.e("IMconnect success:" + userId);
						Log.d("API", "UID" + userId);
						if (RongIM.getInstance() != null) {
							SharedPreferences shared = context
									.getSharedPreferences(
											"SHARED_PREFERENCES_NAME_USER",
											Context.MODE_PRIVATE);
							
							// When no nickname is stored, the stored mobile number is used as the
							// display name.
							if(Utils.stringIsNull(shared.getString("nickname", ""))){
								setSelfHead(userId, shared.getString("mobile", ""), shared.getString("photo", ""));
								// setHead runs after setSelfHead, so its server-backed provider
								// replaces the fixed self-only provider that setSelfHead just
								// registered.
								setHead(context);
							}else{
								setSelfHead(userId, shared.getString("nickname", ""), shared.getString("photo", ""));
								setHead(context);
							}
							
							
						}
					}

					@Override
					public void onTokenIncorrect() {
						Log.d("API", "TokenIncorrect");
						LogUtils.e("IMconnect onTokenIncorrect:");
					}
				});
			} catch (Exception ex) {
				// On an exception the RongIM client and event handlers are initialised again, but
				// no new connect is attempted.
				RongIM.init(context);
				RongCloudEvent.init(context);
			}
		}
	}

	/**
	 * Works asynchronously. The user info reaches the caller only through
	 * messageCallback.execUserMessage once the reply arrives.
	 */
	public static UserInfo getAllMember(String id, final Activity context,
			final MessageCallback messageCallback) {
		final Map<String, Object> param;
		param = new HashMap<String, Object>();
		param.put("method", "GET");
		String url = Constants.imMember + "?id=" + id;
		param.put("url", url);
		if (mPrefUtils.getData(R.string.pref_token, "").length() > 0) {
			param.put("token", mPrefUtils.getData(R.string.pref_token, ""));
		}
		Log.d("API", "url:" + url);

		Map<String, Object> params = new HashMap<String, Object>();
		new HttpClient(context, new JSONObjectCallback() {
			@Override
			public void setServerResult(String mdata) {
				UserInfo usersInfo = null;
				Map<String, Object> reply = API.ShowToast(context, mdata);
				if (reply != null && reply.get("data") != null) {
					Map<String, Object> data = (Map<String, Object>) reply
							.get("data");
					if (data.get("user") != null) {
						Map<String, Object> friend = (Map<String, Object>) data
								.get("user");
						// The id and nickname fields are read without checks, while a missing
						// photo falls back to an empty string.
						String uid = friend.get("id").toString();
						String nickname = friend.get("nickname").toString();
						String photo = "";
						if (friend.get("photo") != null)

							photo = friend.get("photo").toString();
						LogUtils.e("-----------------id:" + uid);
						LogUtils.e("-----------------nickname:" + nickname);
						LogUtils.e("-----------------photo:" + photo);

						Uri uri = Uri.parse(photo);
						usersInfo = new UserInfo(uid, nickname, uri);
						messageCallback.execUserMessage(usersInfo);
					}
				}
			}
		}).execute(param, params);

		// Always null, because the lookup has not finished at this point.
		return null;
	}

	/**
	 * The registered provider answers each id with getAllMember's null. The cache is filled later,
	 * when the server reply calls refreshUserInfoCache.
	 */
	public static void setHead(final Activity context) {
		try {
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
				@Override
				public UserInfo getUserInfo(String userId) {
					return getAllMember(userId, context, new MessageCallback() {
						@Override
						public UserInfo execUserMessage(UserInfo user) {
							RongIM.getInstance().refreshUserInfoCache(user);
							return user;
						}
					});
				}
			}, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The provider ignores the requested id and answers every user with this same id, name and
	 * portrait.
	 */
	public static void setHead(String id, String name, String portraitUri) {
		try {
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
				@Override
				public UserInfo getUserInfo(String arg0) {
					final Uri uri = Uri.parse(portraitUri);

					UserInfo usersInfo = new UserInfo(id,name, uri);
					RongIM.getInstance().refreshUserInfoCache(usersInfo);
					return usersInfo;
				}
			}, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets and caches the current user, then registers a provider that returns this same info for
	 * any id. A null portraitUri gives a null Uri rather than a parse.
	 */
	public static void setSelfHead(String id, String name, String portraitUri) {
		final UserInfo selfInfo = new UserInfo(id, name, portraitUri == null ? null : Uri.parse(portraitUri));
		RongIM.getInstance().setCurrentUserInfo(selfInfo);
		RongIM.getInstance().refreshUserInfoCache(selfInfo);
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String arg0) {
				return selfInfo;
			}
		}, true);
	}

}
