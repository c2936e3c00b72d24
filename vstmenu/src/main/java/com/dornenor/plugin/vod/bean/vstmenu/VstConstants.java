/*
 * Fetches the plugin's pages through HttpUtil; an IOException is printed and turned into the empty
 * string, so callers never see it thrown.
 */
package com.dornenor.plugin.vod.bean.vstmenu;

import com.dornenor.plugin.utils.HttpUtil;

import java.io.IOException;

/**
 * Server access of the vstmenu plugin.
 */
public class VstConstants {
	/**
	 * The page at url as text, or "" if it could not be fetched.
	 */
	public static String connServerForResult(String url) {
		try {
			return HttpUtil.getHttpResponse(url);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
