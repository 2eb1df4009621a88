package com.cylarel.gch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one named preference file; every int-key overload first resolves the id to a string
 * through the stored Context.
 */
public class SharedPreferencesUtils {
    private Context mContext = null;
    private SharedPreferences mPreferences = null;

    /**
     * 构造SharedPreferencesUtils对象
     *
     * @param context        上下文
     * @param preferencename preference名称
     */
    public SharedPreferencesUtils(Context context, String preferencename) {
        mContext = context;
        // MODE_PRIVATE keeps the file readable only by this app.
        mPreferences = mContext.getSharedPreferences(preferencename, Context.MODE_PRIVATE);
    }

    /**
     * 构造SharedPreferencesUtils对象
     *
     * @param context            上下文
     * @param preferencenameResId preference名称的资源id
     */
    public SharedPreferencesUtils(Context context, int preferencenameResId) {
        this(context, context.getString(preferencenameResId));
    }

    public SharedPreferences getmPreferences() {
        return mPreferences;
    }

    /**
     * 将key-value对保存到xml文件
     *
     * @param key   键
     * @param value 值
     */
    public void saveData(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the caller until the write finishes; apply()
        // would return before it.
        editor.commit();
    }

    /**
     * 将key-value对保存到xml文件
     *
     * @param keyResId key的资源id
     * @param value    值
     */
    public void saveData(int keyResId, String value) {
        saveData(mContext.getString(keyResId), value);
    }

    /**
     * 将key-value对保存到xml文件
     *
     * @param key   键
     * @param value 值
     */
    public void saveData(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 将key-value对保存到xml文件
     *
     * @param keyResId key的资源id
     * @param value    值
     */
    public void saveData(int keyResId, boolean value) {
        saveData(mContext.getString(keyResId), value);
    }

    /**
     * 获取key对应的value
     *
     * @param key          键
     * @param defaultValue key不存在时，返回的默认值
     * @return 如果key存在则返回对应的value，否则返回默认值
     * @throws ClassCastException
     */
    public String getData(String key, String defaultValue) throws ClassCastException {
        // A key stored with another type throws ClassCastException instead of returning the
        // default.
        return mPreferences.getString(key, defaultValue);
    }

    /**
     * 获取key对应的value
     *
     * @param keyResId     key的资源id
     * @param defaultValue 默认值
     * @return 如果key存在则返回对应的value，否则返回默认值
     * @throws ClassCastException
     */
    public String getData(int keyResId, String defaultValue) throws ClassCastException {

        return getData(mContext.getString(keyResId), defaultValue);
    }

    /**
     * 获取key对应的value
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 如果key存在则返回对应的value，否则返回默认值
     * @throws ClassCastException
     */
    public boolean getData(String key, boolean defaultValue) throws ClassCastException {
        return mPreferences.getBoolean(key, defaultValue);
    }

    /**
     * 获取key对应的value
     *
     * @param keyResId     key的资源id
     * @param defaultValue 默认值
     * @return 如果key存在则返回对应的value，否则返回默认值
     * @throws ClassCastException
     */
    public boolean getData(int keyResId, boolean defaultValue) throws ClassCastException {
        return getData(mContext.getString(keyResId), defaultValue);
    }

    /**
     * 移除key-value
     *
     * @param key
     */
    public void remove(String key) {
        // Absent keys are skipped, so no editor is created and nothing is written.
        if (mPreferences.contains(key)) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * 移除key-value
     *
     * @param keyResId
     */
    public void remove(int keyResId) {
        remove(mContext.getString(keyResId));
    }
}
