/*
 * Bridge plugin between the web page and the helper classes: each page call is forwarded to a
 * LoginHelper, QueryHelper, SetTopBoxHelper, SmartCardHelper or UserInfoHelper, which does the
 * work and replies to the same webview. Helpers are created on first use and then reused, so state
 * a helper holds lasts across calls until cleanhandler drops every helper and resets the shared
 * session values in AppState and SessionManager. sethandler must be called to give AppState the
 * Handler that Java code uses to push messages to the UI.
 */
package com.calsano.net.tools;

import android.os.Handler;
import android.util.Log;

import com.calsano.net.LoginHelper;
import com.calsano.net.QueryHelper;
import com.calsano.net.SessionManager;
import com.calsano.net.SetTopBoxHelper;
import com.calsano.net.SmartCardHelper;
import com.calsano.net.UserInfoHelper;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.StandardFeature;

import org.json.JSONArray;

/**
 * 三代机和html5页面交互的插件，一个handler一一对应
 * 
 */
public class SandaijiInteractPlug extends StandardFeature {

	/**
	 * One LoginHelper is shared by loginToSystem, postusreinfor and GetYanZhenMa, so a captcha
	 * request and the later login use the same instance.
	 */
	private LoginHelper loginHelper;
	private QueryHelper queryHelper;
	private SetTopBoxHelper stbHelper;
	private SmartCardHelper smartCardHelper;
	private UserInfoHelper userInfoHelper;

	/**
	 * 获取handler 供java主动发消息给界面用
	 * 
	 * @param handler
	 */
	public static void sethandler(Handler handler) {
		// Static, so one Handler serves every plugin instance; a later call replaces it.
		AppState.handler = handler;
	}

	/**
	 * 协助登录系统
	 */
	public void loginToSystem(IWebview iWebview, JSONArray jsonArray) {
		Log.d("SandaijiInteractPlug", "-------->loginToSystem");
		// Created lazily and kept until cleanhandler sets it back to null.
		if (loginHelper == null) {
			loginHelper = new LoginHelper();
		}
		loginHelper.login(iWebview, jsonArray);

	}

	/**
	 * 查询系统综合搜索功能
	 */
	public void query(IWebview iWebview, JSONArray jsonArray) {
		Log.d("SandaijiInteractPlug", "-------->query");
		// Unlike the other helpers, a new QueryHelper is built on every query, so no state carries
		// over between searches.
		queryHelper = new QueryHelper();
		queryHelper.query(iWebview, jsonArray);
	}

	/**
	 * 更改机顶盒
	 */
	public void changeSTB(IWebview iWebview, JSONArray jsonArray) {
		if (stbHelper == null) {
			stbHelper = new SetTopBoxHelper();
		}
		stbHelper.changeSTB(iWebview, jsonArray);
	}

	/**
	 * 更改智能卡
	 */
	public void changeSC(IWebview iWebview, JSONArray jsonArray) {
		if (smartCardHelper == null) {
			smartCardHelper = new SmartCardHelper();
		}
		smartCardHelper.changeSC(iWebview, jsonArray);
	}

	/**
	 * 更新客户信息
	 */
	public void updateUserInfo(IWebview iWebview, JSONArray jsonArray) {
		if (userInfoHelper == null) {
			userInfoHelper = new UserInfoHelper();
		}
		userInfoHelper.updateUserInfo(iWebview, jsonArray);
	}

	/**
	 * 提交用户信息
	 */
	public void postusreinfor(IWebview iWebview, JSONArray jsonArray) {
		if (loginHelper == null) {
			loginHelper = new LoginHelper();
		}
		loginHelper.postUserInfo(iWebview, jsonArray);
	}

	/**
	 * 清除会话信息
	 */
	public void cleanhandler(IWebview iWebview, JSONArray jsonArray) {
		Log.d("SandaijiInteractPlug", "-------->cleanhandler");
		// Session state is cleared first, then every helper is dropped so the next call of any
		// kind starts with a fresh one.
		SessionManager.clear();
		loginHelper = null;
		queryHelper = null;
		stbHelper = null;
		smartCardHelper = null;
		userInfoHelper = null;
		AppState.customerInfo = null;
		// Set to empty strings rather than null, so checks such as COOKIE != null in Sandaijiyiji
		// still pass and build headers with an empty cookie.
		AppState.COOKIE = "";
		AppState.sessionId = "";
		AppState.sessionToken = "";
	}
	
	
	
	
	 /**
	  * 
	  * 获取验证码
	  */
	public void GetYanZhenMa(IWebview iWebview, JSONArray jsonArray) {
		Log.d("SandaijiInteractPlug", "-------->GetYanZhenMa");

		if(loginHelper==null){
			loginHelper = new LoginHelper();
		}
		
		// Reuses the existing LoginHelper if one exists, keeping the same instance for the login
		// that follows.
		loginHelper.requestCaptcha(iWebview, jsonArray);
	}
	
	

}
