/*
 * Parses an upgrade reply into versions, whose Android object holds force, version, content,
 * upgrdeContent and url as Strings; constructFromJson yields null on a parse failure.
 */
package com.cylarel.gch.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

public class Upgrade implements Serializable {

	private static final long serialVersionUID = 240024038459276255L;

	public Version versions;

	/**
	 * 从JSON解析升级信息，解析失败返回null
	 */
	public static Upgrade constructFromJson(String entityJson) {

		// define the conversion
		Gson gson = new Gson();
		Upgrade dto = null;

		// parse
		try {
			dto = gson.fromJson(entityJson, Upgrade.class);

		} catch (JsonParseException e) {
            e.printStackTrace();
		}

		return dto;
	}

	public class Version implements Serializable {
		/**
		 * Field and type share the name Android; Gson matches the JSON key to the field name
		 * exactly, capital A included.
		 */
		public Android Android;
	}

	public class Android implements Serializable {
		public String force;		
		public String version;
		public String content;
		public String upgrdeContent;
		public String url;
	}
}
