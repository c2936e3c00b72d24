/*
 * Page-facing login and customer-edit calls. requestCaptcha works on a new thread. It opens the
 * login page so that SessionManager.keepCookie stores the session cookie, then hands an image GET
 * that carries that cookie to HttpUtils.httpRequestPre, which answers the page. login and
 * postUserInfo go through SessionManager.request, whose then-step copies fields of the reply into
 * AppState before the page sees it.
 */
package com.calsano.net;

import com.calsano.net.tools.AppState;
import com.calsano.net.tools.HttpClientUtil;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import miderix.httptools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录：取验证码图片，用工号、密码、验证码登录；提交当前客户的资料
 */
public class LoginHelper {
	/** 打开登录页得到会话，再取这个会话的验证码图片，回调图片文件的路径 */
	public void requestCaptcha(IWebview webview, JSONArray args) {
		new Thread(() -> {
			Map options = new HashMap();
			options.put("timeout", "5000");
			options.put("redirects", "false");
			try {
				// Only the response headers are used here; a reply without a JSESSIONID cookie
				// leaves AppState.COOKIE unchanged.
				SessionManager.keepCookie(HttpClientUtil.request(true, SessionManager.CRM + "login/initLogin.do",
						new HashMap(), null, options));
				JSONObject request = new JSONObject().put("url", SessionManager.CRM + "login/captcha.do")
						.put("isGet", true).put("isGetImg", true).put("config", new JSONObject())
						.put("data", new JSONObject()).put("header", new JSONObject().put("Cookie", AppState.COOKIE));
				// The array is shaped like a page call: the callback id first, then the request
				// description.
				HttpUtils.httpRequestPre(webview, new JSONArray().put(args.optString(0)).put(request));
			} catch (Exception e) {
				new CallbackHelper(webview, args.optString(0)).error("获取验证码失败");
			}
		}).start();
	}

	/** 参数1：{user, password, captcha} */
	public void login(IWebview webview, JSONArray args) {
		JSONObject user = args.optJSONObject(1);
		Map map = new HashMap();
		map.put("loginNo", user.optString("user"));
		map.put("password", user.optString("password"));
		map.put("verifyCode", user.optString("captcha"));
		// The session id, token and login number are stored in order; if a key is missing,
		// getString throws, and SessionManager.request reports 登录失败 instead of the data.
		SessionManager.request(webview, args, "login/login.do", map, "登录失败", data -> {
			AppState.sessionId = data.getString("sessionId");
			AppState.sessionToken = data.getString("token");
			AppState.userName = data.getString("loginNo");
		});
	}

	/** 参数1：{custName, phoneNo}，改当前客户的资料 */
	public void postUserInfo(IWebview webview, JSONArray args) {
		JSONObject info = args.optJSONObject(1);
		Map map = new HashMap();
		map.put("custId", AppState.customerInfo.custId);
		map.put("custName", info.optString("custName"));
		map.put("phoneNo", info.optString("phoneNo"));
		// custId comes from the last customer query, so before any query it is null.
		SessionManager.request(webview, args, "cust/updateCust.do", map, "提交客户资料失败",
				data -> AppState.customerInfo.phoneNo = data.getString("phoneNo"));
	}
}
