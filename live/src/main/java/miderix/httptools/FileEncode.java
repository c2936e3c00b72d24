/*
 * Downloads an encrypted .bin resource over HTTP, decrypts it with AES in CBC mode using the
 * caller's key, writes the plaintext to a .js file under the app's files directory, and then
 * reports the result to the webview callback. decryptFile drives the whole path. It builds the
 * request from the "name" option and checks that the output path stays inside the files directory.
 * It then skips a 64-byte header, whose leading digits getLength parses, and streams the rest
 * through the cipher. The callback id is kept in a static field shared by all calls.
 */
package miderix.httptools;

import android.util.Log;

import io.aldalio.live.AppContext;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileEncode {
	public static final String KEY_ALGORITHM = "AES";// 加密算法的名称
	private static final String DEFAULT_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";// 默认的加密算法,算法/模式/补码方式
	private static String mCallbackId = null;

	/**
	 * Keeps only the leading run of digits and parses it, so a header starting "123abc" gives 123.
	 * A header starting with a non-digit leaves an empty string, the parse throws, and -1 is
	 * returned.
	 */
	private static long getLength(byte[] data) {
		String temp = new String(data);
		String numberString = "";
		for (int i = 0; i < temp.length(); i++) {
			char c = temp.charAt(i);
			if (Character.isDigit(c))
				numberString += c;
			else
				break;
		}
		long length = -1;
		try {
			length = Long.valueOf(numberString);
		} catch (Exception en) {
		}
		return length;
	}

	public static void decryptFile(Key sessionKey, IWebview webview,
			JSONArray params) throws Exception {

		Log.e("FileEncode", "decryptFile--------:");
		mCallbackId = params.getString(0);

		JSONObject options = params.optJSONObject(1);
		String name = options.getString("name");
		String httpHead = "http://files.example/IIIjs/android/";
		
		// 解密
	    String ivString = "0000000000123456";
	    IvParameterSpec iv = new IvParameterSpec(ivString.getBytes());
		// 加载需要解密的文件
		name = httpHead+name+".bin";
		URL url = new URL(name);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(5000);
		conn.setDoInput(true);
		conn.setRequestProperty("connecton", "Keep-Alive");
		InputStream inStream = conn.getInputStream();
		 BufferedInputStream fi = new BufferedInputStream(inStream);
		 
		String outFilePath = getFilesDirPath(options.getString("name") + ".js");
		File outFile = new File(outFilePath);
		String baseDirPath = AppContext.getInstance().getFilesDir()
				.getCanonicalPath() + File.separator;
		// Comparing canonical paths rejects names such as "../x" that resolve outside the files
		// directory; the stream and connection are closed before throwing.
		if (!outFile.getCanonicalPath().startsWith(baseDirPath)) {
			inStream.close();
			conn.disconnect();
			throw new IllegalArgumentException("Invalid file name: "
					+ options.getString("name"));
		}
		if (!outFile.getParentFile().exists()) {
			outFile.getParentFile().mkdirs();
		}
		Log.e("FileEncode", "srcFile1---"+outFilePath);
		FileOutputStream fo = new FileOutputStream(new File(outFilePath));
		

		String string = "";
		byte[] fileContent = new byte[4096];
		
		Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
		// Decryption needs the same IV that was used for encryption. In CBC mode, update can hold
		// back trailing bytes until doFinal.
		cipher.init(Cipher.DECRYPT_MODE, sessionKey,iv);
		// 文件开头64字节的头部，以数字开头记录长度
		byte[] header = new byte[64];
		// readFully consumes exactly 64 bytes or throws EOFException; the parsed length is only
		// logged and does not limit the reads below.
		new DataInputStream(fi).readFully(header);
		long length=getLength(header);
		Log.e("length", ""+length);
		Log.e("Content-Length", ""+conn.getContentLength());
		while(true){
		int size = fi.read(fileContent);
		if(size == -1)
		  break;
		byte[] decrypted = cipher.update(fileContent, 0, size);
		 string = string + new String(decrypted);
		fo.write(decrypted);
		fo.flush();
		
		}
			// doFinal emits the held-back block and strips PKCS5 padding, throwing if the padding
			// is invalid.
			byte[] lastBlock = cipher.doFinal();
			fo.write(lastBlock);
			fo.flush();
			
		if (fo != null) {
			fo.close();
		}
		fi.close();
		conn.disconnect();
	
		// The output path is sent as OK only when some decrypted text was collected; otherwise an
		// error object with code -1 is returned.
		if (string != "") {
			JSUtil.execCallback(webview, mCallbackId, outFilePath, JSUtil.OK,
					false);
		} else {
			JSONObject returnJsonObject = new JSONObject();
			returnJsonObject.put("errorCode", "-1");
			returnJsonObject.put("errorMsg", "获取必要的资源文件失败");
			JSUtil.execCallback(webview, mCallbackId, returnJsonObject,
					JSUtil.ERROR, false);
		}

	}

	private static String getFilesDirPath(String filename) {
		return AppContext.getInstance().getFilesDir() + "/"
				+ filename;
	}
}
