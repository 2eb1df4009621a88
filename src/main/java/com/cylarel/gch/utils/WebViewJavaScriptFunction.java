/*
 * Callback invoked with a string tag, declaring one method.
 */
package com.cylarel.gch.utils;

public interface WebViewJavaScriptFunction {
    public  void onJsFunctionCalled(String tag);
}
