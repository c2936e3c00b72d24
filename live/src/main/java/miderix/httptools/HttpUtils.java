/*
 * Carries HTTP requests for a web page. httpRequestPre parses the page's JSON arguments, then
 * either runs a text request and returns status, headers and body through the page callback, or
 * downloads an image to a file under the app's files directory and returns its path. A separate
 * public httpRequest returns the same three values as an array to a Java caller. All paths build
 * the client the same way from header, data and config maps. The webview, callback id and last
 * image path are static, so each new call overwrites those of the previous one.
 */
package miderix.httptools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.aldalio.live.tools.Tools;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtils {
	private static final String TAG = "HttpUtils";
	public static final String DEFAULT_RESPONSE_CONTENT_CHAR = "utf-8";
	/**
	 * Timeouts are in milliseconds and apply to both connecting and reading; a config timeout can
	 * only raise this value, never lower it.
	 */
	public static final int DEFAULT_TIMEOUT = 2000;
	/**
	 * Holds the argument array of the latest httpRequestPre call.
	 */
	private static JSONArray mArrayList=new JSONArray();
	/**
	 * The callback id and webview of the latest httpRequestPre call. canGetHttpImage answers
	 * through these fields rather than through parameters, so it must run after httpRequestPre has
	 * set them.
	 */
	private static String mCallbackId;
	private static IWebview mIWebview;
	/**
	 * Path of the last image written. The next download deletes that file first, so only one
	 * downloaded image is kept at a time.
	 */
	private static String outFilePath;

	/**
	 * params[0] is the callback id and params[1] is JSON text holding url, isGet, isGetImg and
	 * header, config and data objects. A missing key makes getJSONObject or getBoolean throw, and
	 * the page gets errorCode -1.
	 */
	public static void httpRequestPre(IWebview pWebview, JSONArray params) {
		mIWebview=pWebview;
		// These fields are stored before the length check, so even a rejected array replaces the
		// previous one.
		mArrayList=params;
		JSONObject returnJsonObject = new JSONObject();
		// With fewer than two arguments the method returns without calling back at all.
		if (params == null || params.length() < 2) {
			return;
		}
		// Each failure kind maps to its own errorCode: -1 bad arguments, or JSON trouble while
		// building the answer; -2 protocol error; -3 bad URL; -4 other I/O error; -5 anything
		// else. ClientProtocolException is an IOException, so its handler must stay ahead of the
		// IOException one.
		try {
			mCallbackId = params.getString(0);
			String realData = params.getString(1);
			
			Log.d(TAG, "HttpUtils-----mCallbackId:"+mCallbackId);
			realData=realData.replaceAll("\\/", "/");
			Log.d(TAG, "HttpUtils-----realData:"+realData);
						
			JSONObject json = new JSONObject(realData);
			JSONObject header = json.getJSONObject("header");
			JSONObject config = json.getJSONObject("config");
			JSONObject data = json.getJSONObject("data");
			String url = json.getString("url");
			Boolean isGet = json.getBoolean("isGet");
			Boolean isGetImg=json.getBoolean("isGetImg");
			
			Log.d(TAG, header.toString());
            Log.d(TAG, config.toString());
            Log.d(TAG, data.toString());
            
            // Keys are kept as given, and nested values arrive as their JSON text.
            Map<String, String> headerMap = Tools.toStrMap(header, false);
            Map<String, String> configMap = Tools.toStrMap(config, false);
            Map<String, String> dataMap = Tools.toStrMap(data, false);
            
            Log.d(TAG,"isGetImg"+isGetImg);
			// isGetImg chooses between the text request, which answers with code, headers and
			// body, and the image download, which answers with a file path.
			if(!isGetImg)
				httpRequest(isGet,pWebview,mCallbackId,url,headerMap,dataMap,configMap);
			else
				canGetHttpImage(isGet,url,headerMap,dataMap,configMap);

			
		} catch (JSONException e) {
			try {
				returnJsonObject.put("errorCode", "-1");
				returnJsonObject.put("errorMsg", "参数传递错误");
				JSUtil.execCallback(pWebview, mCallbackId, returnJsonObject, JSUtil.ERROR, false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (ClientProtocolException e1) {
			try {
				returnJsonObject.put("errorCode", "-2");
				returnJsonObject.put("errorMsg", "网络链接错误");
				JSUtil.execCallback(pWebview, mCallbackId, returnJsonObject, JSUtil.ERROR, false);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			e1.printStackTrace();
		} catch (URISyntaxException e1) {
			try {
				returnJsonObject.put("errorCode", "-3");
				returnJsonObject.put("errorMsg", "网络地址错误");
				JSUtil.execCallback(pWebview, mCallbackId, returnJsonObject, JSUtil.ERROR, false);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			e1.printStackTrace();
		} catch (IOException e1) {
			try {
				returnJsonObject.put("errorCode", "-4");
				returnJsonObject.put("errorMsg", "写文件错误");
				JSUtil.execCallback(pWebview, mCallbackId, returnJsonObject, JSUtil.ERROR, false);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			e1.printStackTrace();
		} catch (Exception e) {
			// -5 covers every exception not caught above, including runtime exceptions from the
			// request code and the checked exceptions canGetHttpImage declares.
			try {
				returnJsonObject.put("errorCode", "-5");
				returnJsonObject.put("errorMsg", "请求失败");
				JSUtil.execCallback(pWebview, mCallbackId, returnJsonObject, JSUtil.ERROR, false);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Builds and runs one request and answers the page with {code, headers, body}. Any HTTP
	 * status, 404 included, is sent as an OK callback, so the page must check code; only
	 * exceptions become errors, and httpRequestPre handles those.
	 */
	private final static void httpRequest(boolean isGet, IWebview pWebview, String CallBackID, String url, Map<String, String> header, Map<String, String> data, Map<String, String> config) throws URISyntaxException, ClientProtocolException, IOException, JSONException {
        
		
		Log.e("HttpUtils","url"+url+"isGet:"+"CallBackID:"+CallBackID);
		Log.e("HttpUtils", "header:"+header.toString());
		Log.e("HttpUtils", "data:"+data.toString());
		Log.e("HttpUtils", "config:"+config.toString());
		
        URI uri=new URI(url);
        // Each call creates a new client, and its parameters are set below before execute.
        HttpClient client = new DefaultHttpClient();
        
        int timeout = DEFAULT_TIMEOUT;
        String Charset = DEFAULT_RESPONSE_CONTENT_CHAR;
        List<String> ignoreParamList = new ArrayList<String>();
        if (config != null){
        	// Only the text "true", in any case, turns redirect handling on, and any other value
        	// turns it off; without the key the client default stays.
        	if(config.containsKey("redirects")){
        		if(config.get("redirects").toLowerCase().equals("true")){
        			client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
        		}else{
        			client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        		}
        	}
        	// A timeout of "5000" gives 5000 ms, while "500" or "abc" leaves 2000.
        	if(config.containsKey("timeout")){
	        	int t = Tools.toInt(config.get("timeout"),DEFAULT_TIMEOUT);
	        	if(t >= DEFAULT_TIMEOUT){
	        		timeout = t;
	        	}
        	}
        	// An empty responseCharset is ignored and utf-8 is kept. The charset decodes the body
        	// only when the response does not name its own.
        	if(config.containsKey("responseCharset") && !TextUtils.isEmpty(config.get("responseCharset"))){
        		Charset = config.get("responseCharset");
        	}
    		// A comma-separated list of keys that are sent exactly as given. With "x_token" in the
    		// list, x_token stays as it is, while user_agent is sent as user-agent. Items are not
    		// trimmed, so "a, b" lists " b" with a leading space.
    		if(config.containsKey("ignoreTransformParam")){
    			String value = config.get("ignoreTransformParam");
        		if(!TextUtils.isEmpty(value)){
            		String[] ipAr = value.split(",");
            		if(ipAr!=null)ignoreParamList = Arrays.asList(ipAr);
        		}
    		}
        }
        
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		HttpRequestBase httpRequest;
        if(isGet){ 
        	httpRequest = new HttpGet(uri);
		}else{
			 httpRequest= new HttpPost(uri);
		}
        //设置头
        if(header!=null){
			 // setHeader replaces an earlier header of the same name, so two keys that both become
			 // user-agent leave only the one set later.
			 for (String key : header.keySet()) {
				 if(!TextUtils.isEmpty(key)){
					 String realKey= key;
					 if(!ignoreParamList.contains(realKey))realKey = key.replaceAll("_", "-");
					 httpRequest.setHeader(realKey, header.get(key));	
				 }
			 }
	    }
        
        //post 填充数据
        if(data != null && httpRequest instanceof HttpPost){
    	    List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
			 for (String key : data.keySet()) {
				 if(!TextUtils.isEmpty(key)){
					 String realKey= key;
					if(!ignoreParamList.contains(realKey))realKey = key.replaceAll("_", "-");
					Log.d(TAG, data.get(key)); 
					String bbString = new String(data.get(key).getBytes(),"ISO-8859-1");
					Log.d(TAG, "bbString:"+bbString);
					nameValuePairs.add(new BasicNameValuePair(realKey,bbString));
				 }
			 }
			 // The single-argument constructor form-encodes with HttpClient's default ISO-8859-1.
			 UrlEncodedFormEntity entity=new UrlEncodedFormEntity(nameValuePairs);
			 HttpPost post = (HttpPost) httpRequest;
	        post.setEntity(entity);
        }
        
         
        //发送请求
        HttpResponse httpResponse= client.execute(httpRequest);
		// The whole body is read into a string here, which consumes the entity.
		String strResult = EntityUtils.toString(httpResponse.getEntity(), Charset);
		
		Log.e(TAG, pWebview.toString());
		Log.e(TAG, "CallBackID:"+CallBackID);
		
		
		JSONObject returnJsonObject = new JSONObject();
		// headers is an array of "Name: value" strings, or null when the response has none.
		returnJsonObject.put("code",httpResponse.getStatusLine().getStatusCode());
		returnJsonObject.put("headers", headers2Json(httpResponse.getAllHeaders()));
		returnJsonObject.put("body", strResult);
		
		JSUtil.execCallback(pWebview, CallBackID, returnJsonObject, JSUtil.OK, false);
		
    }
	
	
	/**
	 * Sends the request the same way as httpRequest. A 200 response body is saved as a .jpg in the
	 * app's files directory, and the stored webview and callback id receive errorCode 0 with the
	 * path. They receive -10 when the status is not 200 or the copy failed. The outcome reaches
	 * the page only through the callback, and httpRequestPre ignores the returned value.
	 */
	public final static boolean canGetHttpImage(boolean isGet, String url, Map<String, String> header, Map<String, String> data, Map<String, String> config) throws Exception {
		URI uri=new URI(url);
		
		HttpClient client = new DefaultHttpClient();
		// header must be non-null, since get is called on it here; httpRequestPre always passes a
		// map.
		Log.d("httpRequest", "header:"+header.get("Cookie"));
		
		int timeout = DEFAULT_TIMEOUT;
		List<String> ignoreParamList = new ArrayList<String>();
		
		if (config != null){
        	if(config.containsKey("redirects")){
        		if(config.get("redirects").toLowerCase().equals("true")){
        			client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
        		}else{
        			client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        		}
        	}
        	if(config.containsKey("timeout")){
	        	int t = Tools.toInt(config.get("timeout"),DEFAULT_TIMEOUT);
	        	if(t >= DEFAULT_TIMEOUT){
	        		timeout = t;
	        	}
        	}
        	if(config.containsKey("responseCharset") && !TextUtils.isEmpty(config.get("responseCharset"))){
        		String responseCharset = config.get("responseCharset");
        	}
    		if(config.containsKey("ignoreTransformParam")){
    			String value = config.get("ignoreTransformParam");
        		if(!TextUtils.isEmpty(value)){
            		String[] ipAr = value.split(",");
            		if(ipAr!=null)ignoreParamList = Arrays.asList(ipAr);
        		}
    		}
        }
        
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		
		

        HttpRequestBase httpRequest;
        if(isGet){ 
        	httpRequest = new HttpGet(uri);
		}else{
			 httpRequest= new HttpPost(uri);
		}
        
        //设置头
        if(header!=null){
			 for (String key : header.keySet()) {
				 if(!TextUtils.isEmpty(key)){
					 String realKey= key;
					 if(!ignoreParamList.contains(realKey))realKey = key.replaceAll("_", "-");
					 httpRequest.setHeader(realKey, header.get(key));	
				 }
			 }
	    }
        
        //post 填充数据
        if(data != null && httpRequest instanceof HttpPost){
    	    List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
			 for (String key : data.keySet()) {
				 if(!TextUtils.isEmpty(key)){
					 String realKey= key;
					if(!ignoreParamList.contains(realKey))realKey = key.replaceAll("_", "-");
					 nameValuePairs.add(new BasicNameValuePair(realKey,data.get(key)));
				 }
			 }
			 
			 UrlEncodedFormEntity entity;
			 // urlEncodedFormat names the form body's charset, for example UTF-8. config is read
			 // here without a null check, so a POST needs a config map.
			 if(config.containsKey("urlEncodedFormat") && !TextUtils.isEmpty(config.get("urlEncodedFormat"))){
				 entity = new UrlEncodedFormEntity(nameValuePairs,config.get("urlEncodedFormat"));
			 } else{
				 entity = new UrlEncodedFormEntity(nameValuePairs);
			 }
			 HttpPost post = (HttpPost) httpRequest;
	        post.setEntity(entity);
        }

        //发送请求
        HttpResponse httpResponse= client.execute(httpRequest);

		// The context comes from the stored webview, and the file goes into the app's internal
		// files directory.
		Context context=mIWebview.getContext();
		// The previous image is deleted before a new name is chosen, so the page must use a
		// returned path before it starts the next download.
		if (outFilePath != null) {
			new File(outFilePath).delete();
		}
		outFilePath = context.getFilesDir() + "/"+System.currentTimeMillis()+".jpg";
		
		Log.e(TAG, "outFilePath"+outFilePath);
		
		File outFile = new File(outFilePath);
		if (!outFile.getParentFile().exists()) {
			outFile.getParentFile().mkdirs();
		}

		boolean canFlag = false;
		// Only status 200 is saved; other codes, 206 included, lead to the -10 answer.
		if(httpResponse.getStatusLine().getStatusCode()==200){
			
			//从输入流中获取数据
			canFlag=copyToFile(httpResponse.getEntity().getContent(), outFile);
			Log.e(TAG, "copyToFile"+canFlag);
		}
		// 不是200时也回调：未获取到图片
			if(canFlag){
				try {
		                    JSONObject returnJsonObject = new JSONObject();
							returnJsonObject.put("errorCode", "0");
		                    returnJsonObject.put("errorMsg", "获取图片成功");
		                    // The File is stored as is, and its JSON form is its path text.
		                    returnJsonObject.put("path",outFile);
		                    JSUtil.execCallback(mIWebview, mCallbackId, returnJsonObject, JSUtil.OK, false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}else {
				try {
                JSONObject returnJsonObject = new JSONObject();
				returnJsonObject.put("errorCode", "-10");
                returnJsonObject.put("errorMsg", "未获取到图片");
                JSUtil.execCallback(mIWebview, mCallbackId, returnJsonObject, JSUtil.ERROR, false);
	
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			}
	     
		client.getConnectionManager().shutdown();

		return false;
			
	}

  /**
   * Copies the stream to destFile in 4 KB chunks, replacing any existing file. Returns true once
   * the file has been written, flushed and closed, and false if opening, reading or writing
   * throws. A failing sync is ignored and still counts as success.
   */
  public  static boolean copyToFile(InputStream inputStream, File destFile) { 
		
      boolean isCopySuccess =false;
      if(destFile.exists())destFile.delete();
         try 
         {
		 FileOutputStream out = new FileOutputStream(destFile);
		      try {
			       byte[] buffer = new byte[4096];
			       int bytesRead;
			       while ((bytesRead = inputStream.read(buffer)) >= 0) {
			          out.write(buffer, 0, bytesRead);
			     }
		      } finally {
		          // flush, sync and close run even when a read or write throws, so the file is
		          // closed before false is returned.
		          out.flush();
		          try {
		              out.getFD().sync();
		          } catch (IOException e) { 
		            } 
		           out.close(); 
		       }
		         isCopySuccess =true;
	    }  catch (IOException e) {

	    }
	 return isCopySuccess;
	 }

	
	/**
	 * Builds the request like the private httpRequest, and also honours urlEncodedFormat. It
	 * returns the result to a Java caller and throws instead of calling back; header and, for
	 * POST, config must be non-null.
	 */
	public final static JSONArray httpRequest(boolean isGet, String url, Map<String, String> header, Map<String, String> data, Map<String, String> config) throws ClientProtocolException, IOException, URISyntaxException, JSONException{
		URI uri=new URI(url);
		
		HttpClient client = new DefaultHttpClient();
		Log.d("httpRequest", "header:"+header.get("Cookie"));
		
		int timeout = DEFAULT_TIMEOUT;
		String Charset = DEFAULT_RESPONSE_CONTENT_CHAR;
		List<String> ignoreParamList = new ArrayList<String>();
		
		if (config != null){
        	if(config.containsKey("redirects")){
        		if(config.get("redirects").toLowerCase().equals("true")){
        			client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, true);
        		}else{
        			client.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        		}
        	}
        	if(config.containsKey("timeout")){
	        	int t = Tools.toInt(config.get("timeout"),DEFAULT_TIMEOUT);
	        	if(t >= DEFAULT_TIMEOUT){
	        		timeout = t;
	        	}
        	}
        	if(config.containsKey("responseCharset") && !TextUtils.isEmpty(config.get("responseCharset"))){
        		Charset = config.get("responseCharset");
        	}
    		if(config.containsKey("ignoreTransformParam")){
    			String value = config.get("ignoreTransformParam");
        		if(!TextUtils.isEmpty(value)){
            		String[] ipAr = value.split(",");
            		if(ipAr!=null)ignoreParamList = Arrays.asList(ipAr);
        		}
    		}
        }
        
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		
		

        HttpRequestBase httpRequest;
        if(isGet){ 
        	httpRequest = new HttpGet(uri);
		}else{
			 httpRequest= new HttpPost(uri);
		}
        
        //设置头
        if(header!=null){
			 for (String key : header.keySet()) {
				 if(!TextUtils.isEmpty(key)){
					 String realKey= key;
					 if(!ignoreParamList.contains(realKey))realKey = key.replaceAll("_", "-");
					 httpRequest.setHeader(realKey, header.get(key));	
				 }
			 }
	    }
        
        //post 填充数据
        if(data != null && httpRequest instanceof HttpPost){
    	    List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
			 for (String key : data.keySet()) {
				 if(!TextUtils.isEmpty(key)){
					 String realKey= key;
					if(!ignoreParamList.contains(realKey))realKey = key.replaceAll("_", "-");
					 nameValuePairs.add(new BasicNameValuePair(realKey,data.get(key)));
				 }
			 }
			 
			 UrlEncodedFormEntity entity;
			 if(config.containsKey("urlEncodedFormat") && !TextUtils.isEmpty(config.get("urlEncodedFormat"))){
				 entity = new UrlEncodedFormEntity(nameValuePairs,config.get("urlEncodedFormat"));
			 } else{
				 entity = new UrlEncodedFormEntity(nameValuePairs);
			 }
			 HttpPost post = (HttpPost) httpRequest;
	        post.setEntity(entity);
        }

        //发送请求
        HttpResponse httpResponse= client.execute(httpRequest);
        
		String strResult = EntityUtils.toString(httpResponse.getEntity(), Charset);
		Log.d(TAG,"strResult:" + strResult);
		JSONArray newArray = new JSONArray();
		// Positions are fixed: index 0 holds the status code, 1 the header array or null, and 2
		// the body text.
		newArray.put(0, httpResponse.getStatusLine().getStatusCode());
		newArray.put(1, headers2Json(httpResponse.getAllHeaders()));
		newArray.put(2, strResult);
		
        return newArray;
	}
	
	/**
	 * Returns null rather than an empty array when there are no headers. Each entry is the
	 * header's toString, such as "Content-Type: text/html".
	 */
	private static JSONArray headers2Json(Header[] headers) {
		if(headers == null || headers.length == 0){
			return null;
		}
		JSONArray json = new JSONArray();
		for(Header h : headers){
			json.put(h.toString());
		}
		return json;
	}
}
