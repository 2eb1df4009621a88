package com.cylarel.gch.utils;

/**
 * Builds resized image URLs by appending a "!" suffix. Method names mirror the suffix passed.
 */
public class Images {
	
	/**
	 * 图片域名缩放
	 * @param url 图片地址
	 * @param zoomSuffix 缩放图片参数， 不用带"!"
	 * @return
	 */
	public static String zoom(String url, String zoomSuffix) {
		// Puts "!" between url and suffix. For example, "a.jpg" with "w90" gives "a.jpg!w90".
		return url + (Strings.isNotEmpty(url) && !url.endsWith("!") || Strings.isNotEmpty(zoomSuffix) && !zoomSuffix.startsWith("!")? "!" + zoomSuffix : zoomSuffix);
	}
	
	/**
	 * 90*90
	 * @param url
	 * @return
	 */
	public static String zoomToW90(String url) {
		return zoom(url, "w90");
	}
	
	/**
	 * 60*60
	 * @param url
	 * @return
	 */
	public static String zoomToW60(String url) {
		return zoom(url, "w60");
	}
	
	/**
	 * 200*200
	 * @param url
	 * @return
	 */
	public static String zoomToW200(String url) {
		return zoom(url, "w200");
	}
	
	/**
	 * 300*300
	 * @param url
	 * @return
	 */
	public static String zoomToW300(String url) {
		return zoom(url, "w300");
	}
	
	
	/**
	 * 600*600
	 * @param url
	 * @return
	 */
	public static String zoomToW600(String url) {
		return zoom(url, "w600");
	}
	
	/**
	 * 200*200
	 * @param url
	 * @return
	 */
	public static String zoomToWH200(String url) {
		return zoom(url, "wh200");
	}
	
	/**
	 * 360*225
	 * @param url
	 * @return
     */
	public static String zoomToW360H225(String url) {
		return zoom(url, "w360h225");
	}
	
	/**
	 * 150*150
	 * @param url
	 * @return
	 */
	public static String zoomToWH150(String url) {
		return zoom(url, "wh150");
	}



	/**
	 * 750*470
	 * @param url
	 * @return
     */
	public static String zoomToW750H470(String url) {
		return zoom(url, "w750h470");
	}
}
