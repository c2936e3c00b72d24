/*
 * Stand-in for Umeng share (a share service, not rebuilt): the platforms, each with the package of
 * the app that shares to it.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ("com.tencent.mobileqq"), QZONE("com.tencent.mobileqq"), WEIXIN("com.tencent.mm"),
	WEIXIN_CIRCLE("com.tencent.mm"), SINA("com.sina.weibo");

	/**
	 * Umeng's SHARE_MEDIA has no app field and lists many more platforms.
	 */
	public final String app;

	SHARE_MEDIA(String app) {
		this.app = app;
	}
}
