/*
 * Thin pass-through to HttpUtils.httpRequest; callers read element 0 as the status and element 2
 * as the body, and pass timeout and redirects as strings in config.
 */
package com.calsano.net.tools;

import java.util.Map;

import miderix.httptools.HttpUtils;

import org.json.JSONArray;

/**
 * 发送http请求，返回 [状态码, 头, 内容]
 */
public final class HttpClientUtil {
	public static JSONArray request(boolean isGet, String url, Map header, Map data, Map config) throws Exception {
		return HttpUtils.httpRequest(isGet, url, header, data, config);
	}
}
