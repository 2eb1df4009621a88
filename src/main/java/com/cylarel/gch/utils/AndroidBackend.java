/*
 * A single shared Backend configured for Android. Log calls are formatted with MessageFormat and
 * written to android.util.Log under the tag "backend". Tasks run through AsyncExecutor. Storage is
 * a SharedPreferences wrapper created on first use from ShopApp.GLOBAL_CONTEXT. getToken reads the
 * stored pref_token entry with an empty-string default.
 */
package com.cylarel.gch.utils;

import android.util.Log;

import com.cylarel.gch.R;
import com.cylarel.gch.ShopApp;

import java.text.MessageFormat;

public class AndroidBackend extends Backend {
	/**
	 * The constructor is private, so this field is the only instance.
	 */
	public final static AndroidBackend instannce = new AndroidBackend();

	private AndroidBackend() {
		setLogger(new LoggerAdapter() {
			public void debug(String format, Object... args) {
				// MessageFormat fills numbered placeholders. For example, format "id {0}" with
				// argument 5 logs "id 5".
				Log.d("backend", MessageFormat.format(format, args));
			}

			public void info(String format, Object... args) {
				Log.i("backend", MessageFormat.format(format, args));
			}

			public void warn(String format, Object... args) {
				Log.w("backend", MessageFormat.format(format, args));
			}

			public void error(String format, Object... args) {
				Log.e("backend", MessageFormat.format(format, args));
			}
		});
		setExecutor(new AsyncExecutor());
		setStorage(new StoreAdapter() {
			private SharedPreferencesUtils spu;

			public SharedPreferencesUtils getSharedPreferences() {
				// Built on the first storage access, so ShopApp.GLOBAL_CONTEXT must already be set
				// by then.
				if (spu == null) {
					spu = new SharedPreferencesUtils(ShopApp.GLOBAL_CONTEXT,
							R.string.pref_name);
				}
				return spu;
			}

			@Override
			public Object get(int key) {
				return get(key, "");
			}

			@Override
			public <T> T get(int key, T defaultValue) {
				// Int keys are string resource ids, and the resource's text becomes the preference
				// key.
				return get(ShopApp.GLOBAL_CONTEXT.getString(key), defaultValue);
			}

			@Override
			public Object get(String key) {
				return get(key, "");
			}

			@Override
			public <T> T get(String key, T o) {
				// Only Boolean and String defaults are looked up in storage. A null or any other
				// type comes back unchanged, so get("k", 3) returns 3.
				if (o != null) {
					if (o.getClass() == Boolean.class) {
						o = (T) (Boolean) getSharedPreferences().getmPreferences().getBoolean(key,
										(Boolean) o);
					} else if (o.getClass() == String.class) {
						o = (T) getSharedPreferences().getmPreferences().getString(key,
										(String) o);
					}
				}
				return o;
			}

			@Override
			public void set(int key, Object value) {
				set(ShopApp.GLOBAL_CONTEXT.getString(key), value);
			}

			@Override
			public void set(String key, Object value) {
				// Only String and Boolean values are saved. A null value or any other type is
				// silently ignored.
				if (value != null) {
					if (value.getClass() == String.class) {
						getSharedPreferences().saveData(key, (String) value);
					}
					if (value.getClass() == Boolean.class) {
						getSharedPreferences().saveData(key, (Boolean) value);
					}
				}
			}
		});
	}

	@Override
	protected String getToken() {
		return getStorage().get(R.string.pref_token, "");
	}
}
