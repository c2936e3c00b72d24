/*
 * Byte-level file helpers built on one bounded copy loop. readTextFile and copyToFile both stream
 * through copy, which stops at end of stream or once max bytes are written. readTextFile closes
 * only its own stream, while copyToFile also closes the caller's.
 */
package com.dornenor.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the plugin files.
 */
public class FileUtils {
	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Reads the file as text; a max above 0 keeps only its first max bytes, followed by ellipsis
	 * (when given) if the file was longer.
	 */
	public static String readTextFile(File file, int max, String ellipsis) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A max of 0 or less means no limit. For example, max 4 on a 10-byte file reads 4
			// bytes and, since 10 > 4, appends ellipsis.
			copy(in, out, max > 0 ? max : Long.MAX_VALUE);
			String text = out.toString();
			return (max > 0 && file.length() > max && ellipsis != null) ? text + ellipsis : text;
		} finally {
			in.close();
		}
	}

	/**
	 * Copies the stream into destFile and closes the stream; false if it could not be written.
	 */
	public static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				copy(inputStream, out, Long.MAX_VALUE);
			} finally {
				out.close();
				inputStream.close();
			}
			return true;
		} catch (IOException e) {
			// The trace is printed only while L.debug is set; otherwise the false return is the
			// only sign of failure.
			if (L.debug) {
				e.printStackTrace();
			}
			return false;
		}
	}

	static void copy(InputStream in, OutputStream out, long max) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Each read asks for no more than what is left of max; for example, max 10000 reads 8192
		// and then 1808 bytes, and -1 at end of stream stops the loop early.
		while (max > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, max))) > 0) {
			out.write(buffer, 0, n);
			max -= n;
		}
	}
}
