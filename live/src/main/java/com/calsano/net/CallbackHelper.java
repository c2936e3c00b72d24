/*
 * Delivers results to a page callback and wraps CRM form requests. send passes work to
 * AppState.handler when one is set, so callbacks made from worker threads go through it; otherwise
 * it runs the callback on the calling thread. answer sends one form POST and parses its body. post
 * adds the success, errMsg and resultMap contract on top: every failure becomes an error callback
 * plus a null return, so callers act only on a non-null result.
 */
package com.calsano.net;

import com.calsano.net.tools.AppState;
import com.calsano.net.tools.HttpClientUtil;
import com.calsano.net.tools.JsonUtil;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把结果回调给页面（设了页面的handler时经它送出），以及发CRM请求：表单进，{success, errMsg, resultMap}出
 */
public class CallbackHelper {
	private final IWebview webview;
	private final String callbackId;

	public CallbackHelper(IWebview webview, String callbackId) {
		this.webview = webview;
		this.callbackId = callbackId;
	}

	public void ok(Object data) {
		send(data, JSUtil.OK);
	}

	public void error(Object message) {
		send(message, JSUtil.ERROR);
	}

	private void send(final Object data, final int status) {
		Runnable callback = () -> JSUtil.execCallback(webview, callbackId, data, status, false);
		// The handler is read on every send, so once SessionManager.clear sets it to null, later
		// callbacks run directly on the worker thread.
		if (AppState.handler != null) {
			AppState.handler.post(callback);
		} else {
			callback.run();
		}
	}

	/** 发一次CRM请求，返回应答；应答不是JSON时抛出异常 */
	static JSONObject answer(String url, Map headers, Map body) throws Exception {
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("redirects", "false");
		options.put("urlEncodedFormat", "UTF-8");
		JSONObject answer = JsonUtil.parseObject(HttpClientUtil.request(false, url, headers, body, options).getString(2));
		// parseObject returns null for non-JSON text, and this turns it into an exception, so
		// callers see only one failure path.
		if (answer == null) {
			throw new JSONException("协议错误");
		}
		return answer;
	}

	/** 发一次CRM请求：成功时返回resultMap，否则回调错误（应答的errMsg，或 failure）并返回null */
	JSONObject post(String url, Map headers, Map body, String failure) {
		try {
			JSONObject answer = answer(url, headers, body);
			// getBoolean throws when success is missing, which lands in the catch and reports the
			// caller's failure text.
			if (answer.getBoolean("success")) {
				return answer.getJSONObject("resultMap");
			}
			error(answer.getString("errMsg"));
		} catch (Exception e) {
			error(failure);
		}
		return null;
	}
}
