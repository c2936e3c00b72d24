/*
 * Keeps the agent's CRM session in AppState and sends requests with it. keepCookie takes the
 * JSESSIONID from a reply's headers, and headers rebuilds the map from the current cookie and
 * token on every call. request runs one call on a new thread and answers the page. clear drops the
 * local state before telling the server.
 */
package com.calsano.net;

import android.util.Log;

import com.calsano.net.tools.AppState;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业员的会话：登录页给的cookie、登录后的会话，之后的请求都带上它；退出时结束它
 */
public final class SessionManager {
	static final String CRM = "http://crm.cableservice.example/rtcrm-clientweb/npage/";

	/** 请求成功后记下应答里要的 */
	interface Then {
		void with(JSONObject data) throws JSONException;
	}

	/** 从应答头里记下会话的cookie */
	static void keepCookie(JSONArray result) throws JSONException {
		JSONArray headers = result.optJSONArray(1);
		for (int i = 0; headers != null && i < headers.length(); i++) {
			String header = headers.getString(i);
			// The prefix is matched in any case, and the cut removes the 12-character "Set-Cookie:
			// " part. For example, "Set-Cookie: JSESSIONID=ab12; Path=/" keeps "JSESSIONID=ab12".
			// The last matching header wins.
			if (header.toLowerCase().startsWith("set-cookie: jsessionid=")) {
				AppState.COOKIE = header.substring("Set-Cookie: ".length()).split(";")[0];
			}
		}
	}

	static Map headers() {
		Map headers = new HashMap();
		headers.put("Cookie", AppState.COOKIE);
		headers.put("token", AppState.sessionToken);
		headers.put("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:33.0) Gecko/20100101 Firefox/33.0");
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		return headers;
	}

	/** 在后台带着会话发一次请求：成功时 then 记下要的，把resultMap回调给页面；失败时回调errMsg */
	static void request(IWebview webview, JSONArray args, String path, Map body, String failure, Then then) {
		new Thread(() -> {
			CallbackHelper callback = new CallbackHelper(webview, args.optString(0));
			JSONObject data = callback.post(CRM + path, headers(), body, failure);
			if (data != null) {
				try {
					if (then != null) {
						then.with(data);
					}
					callback.ok(data);
				} catch (JSONException e) {
					callback.error(failure);
				}
			}
		}).start();
	}

	/** 退出：通知CRM结束会话，不再往页面的handler发 */
	public static void clear() {
		// Built before the fields are cleared, so the logout request still carries the session's
		// cookie and token.
		Map headers = headers();
		AppState.userName = null;
		AppState.handler = null;
		new Thread(() -> {
			try {
				CallbackHelper.answer(CRM + "login/logout.do", headers, new HashMap());
			} catch (Exception e) {
				Log.d("SessionManager", "退出失败");
			}
		}).start();
	}
}
