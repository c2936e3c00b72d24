/*
 * Turns parse failures into null so that CallbackHelper.answer can test one value instead of
 * catching.
 */
package com.calsano.net.tools;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
	/** 解析应答，不是JSON时返回null */
	public static JSONObject parseObject(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}
}
