/*
 * Builds a javascript: URL that adds a click listener to the first element with the class picked
 * by referParser; the listener calls local_obj.playing(). An unmatched URL gives the bare
 * "javascript:".
 */
package com.cylarel.gch.utils;

public class BrowserJsInject {
	//注入js代码触发点击事件,跳转"本地接口"
	public static String fullScreenByJs(String url) {
		String refer = referParser(url);
		return refer != null ? "javascript:document.getElementsByClassName('"
				+ referParser(url)
				+ "')[0].addEventListener('click',function(){local_obj.playing();return false;});"
				: "javascript:";
		
	}
	//js代码中指定特定位置
	public static String referParser(String url) {
		// The first match wins, so a later check applies only when no earlier substring occurs in
		// the URL.
		if(url.contains("letv")) {
			return "hv_ico_screen";
		}else if(url.contains("youku")) {
			return "x-zoomin";
		}else if(url.contains("bilibili")) {
			return "icon-widescreen";
		}else if(url.contains("qq")) {
			return "tvp_fullscreen_button";
		}
		return null;
	}
}
