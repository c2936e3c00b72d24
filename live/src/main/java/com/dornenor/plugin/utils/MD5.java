/*
 * Streams a file through MessageDigest in 8 KB reads and writes the digest as two hex digits per
 * byte, giving 32 characters. checkFileMd5 compares that sum with an expected one.
 */
package com.dornenor.plugin.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of files, as lower-case hex.
 */
public class MD5 {
	/**
	 * The file's md5, or null if it can't be read.
	 */
	public static String md5sum(String path) {
		if (path == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps leading zeros and prints a negative byte as its low eight bits: byte
				// 0x0a gives "0a" and -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True if the file exists and its md5 is md5 (case ignored).
	 */
	public static boolean checkFileMd5(String path, String md5) {
		String sum = md5sum(path);
		// A null expected md5 gives false, because equalsIgnoreCase returns false for null.
		return sum != null && sum.equalsIgnoreCase(md5);
	}
}
