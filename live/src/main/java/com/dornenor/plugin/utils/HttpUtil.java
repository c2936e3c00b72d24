package com.dornenor.plugin.utils;

import com.dornenor.plugin.PluginManage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests of the plugin loader, sent with PluginManage.userAgent.
 */
public class HttpUtil {
	private static final int TIMEOUT = 10000;

	private static InputStream open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (PluginManage.userAgent != null) {
			conn.setRequestProperty("User-Agent", PluginManage.userAgent);
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + ": HTTP " + conn.getResponseCode());
		}
		return conn.getInputStream();
	}

	/**
	 * The body of the page as UTF-8 text.
	 */
	public static String getHttpResponse(String url) throws IOException {
		InputStream in = open(url);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			FileUtils.copy(in, out, Long.MAX_VALUE);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * Saves the file at url as savePath; false if it could not be fetched or written.
	 */
	public static boolean saveFileByUrl(String url, String savePath) {
		try {
			return FileUtils.copyToFile(open(url), new File(savePath));
		} catch (IOException e) {
			if (L.debug) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
