/*
 * Static holder for app-wide lists, flags and code strings, plus two builders for pick lists:
 * getTime yields half-hour time slots and getDate yields today and tomorrow. Every static field is
 * shared by all callers and stays null or at its initial value until other code assigns it.
 */
package com.cylarel.gch.utils;

import com.cylarel.gch.entity.Category;
import com.cylarel.gch.entity.ReasonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConstantCenter {

	public static ArrayList<ReasonEntity.Reason> reasons;

	public static ArrayList<Category> categories;
	/*
	 * 
	 * S:取得；D发送
	 */
	public static final String get = "S";
	public static final String send = "D";

	/**
	 * Loops over hours 6 to 22 and adds two single-entry maps per hour, 34 in all, each mapping a
	 * start time to its slot, e.g. "06:30" to "06:30-07:00". Hour 9 has its own branch because its
	 * second slot ends at "10:00", which takes no leading zero.
	 */
	public static List<HashMap<String, Object>> getTime() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 6; i < 23; i++) {
			if (i < 10) {
				if (i == 9) {
					HashMap<String, Object> map09 = new HashMap<String, Object>();
					map09.put("0" + i + ":00", "0" + i + ":00-0" + i + ":30");
					list.add(map09);
					HashMap<String, Object> map19 = new HashMap<String, Object>();
					map19.put("0" + i + ":30", "0" + i + ":30-" + (i + 1)
							+ ":00");
					list.add(map19);
				} else {
					HashMap<String, Object> map0 = new HashMap<String, Object>();
					map0.put("0" + i + ":00", "0" + i + ":00-0" + i + ":30");
					list.add(map0);
					HashMap<String, Object> map0_30 = new HashMap<String, Object>();
					map0_30.put("0" + i + ":30", "0" + i + ":30-0" + (i + 1)
							+ ":00");
					list.add(map0_30);
				}
			} else if (i >= 10) {
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put(i + ":00", i + ":00-" + i + ":30");
				list.add(map1);
				HashMap<String, Object> map1_30 = new HashMap<String, Object>();
				map1_30.put(i + ":30", i + ":30-" + (i + 1) + ":00");
				list.add(map1_30);
			}
		}
		return list;
	}

	/**
	 * Returns two single-entry maps keyed by the dates from DateTimeUtil and labelled with the
	 * words for today and tomorrow.
	 */
	public static List<HashMap<String, Object>> getDate() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map0 = new HashMap<String, Object>();
		map0.put(DateTimeUtil.getDateTimeOfNow(), "今天");
		list.add(map0);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put(DateTimeUtil.getDateTimeOfTomorrow(), "明天");
		list.add(map1);
		return list;
	}

	public static boolean tag = true;

	public static boolean isForeground = false;

	public static String city;
	
	public static String zero="-99";
	public static String one="1";
	public static String two="2";

    public static ArrayList<ReasonEntity.Reason> tradeReasons;

}
