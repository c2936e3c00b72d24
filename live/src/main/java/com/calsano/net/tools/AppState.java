/*
 * Process-wide static state shared by every helper and task: the login, query and change calls
 * write it, and requests and callbacks read it at the moment they are built.
 */
package com.calsano.net.tools;

import android.os.Handler;

/**
 * 登录后的会话和当前客户，各个插件共用
 */
public final class AppState {
	/** 登录会话的cookie，未登录为"" */
	public static String COOKIE = "";
	public static String sessionId = "";
	public static String sessionToken = "";
	/** 登录的工号 */
	public static String userName;
	/** 最近一次查询到的客户 */
	public static CustomerInfo customerInfo = new CustomerInfo();
	/** 页面的handler，回调经它送给页面 */
	public static Handler handler;

	/**
	 * QueryHelper.query replaces it as a whole, while the change helpers update single fields.
	 */
	public static class CustomerInfo {
		public String custId;
		public String phoneNo;
		public String terminalNo;
	}
}
