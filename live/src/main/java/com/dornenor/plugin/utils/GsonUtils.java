/*
 * Gson instances are thread-safe, so one static instance serves every caller.
 */
package com.dornenor.plugin.utils;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonUtils {
	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}
}
