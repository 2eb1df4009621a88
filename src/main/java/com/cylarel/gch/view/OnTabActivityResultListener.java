/*
 * Callback that passes an activity result's request code, result code and Intent to a listener.
 */
package com.cylarel.gch.view;

import android.content.Intent;

/**
 * 获取Intent并刷新相关界面
 * 
 * 
 */
public interface OnTabActivityResultListener {

	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
