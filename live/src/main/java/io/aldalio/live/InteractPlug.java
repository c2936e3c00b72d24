/*
 * Bridge whose public methods the web page calls, each with the calling webview and a JSON
 * argument array. The array's first item is the callback id and its second, when used, is an
 * options object. Some methods answer at once through JSUtil.execCallback. Others start an
 * activity or service and hand it the webview and arguments, either through AppContext's per-class
 * registry or through the static mWebview and backId fields that backPhone and saveToSDCard reply
 * on. Those statics hold only the latest getContact or saveData call, so replies go to whichever
 * call set them last.
 */
package io.aldalio.live;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dornenor.plugin.vod.api.IVod;
import com.dornenor.plugin.vod.api.linktype.IWebUrl;

import io.aldalio.upload.UploadServer;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.StandardFeature;
import io.dcloud.util.JSUtil;
import io.tiaoma.CaptureActivity;
import io.xing.CompassActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Key;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import miderix.httptools.FileEncode;
import miderix.httptools.HttpUtils;

@SuppressLint("ShowToast")
public class InteractPlug extends StandardFeature {
	private static final String TAG = "InteractPlug";
	
	public void initPush(IWebview pWebview,JSONArray array){
		isOnTop = true;
        AppContext.getInstance().add(PushReceiver.class, new AppContext.Param(pWebview, array));
		checkPushEnable(pWebview,array);
	}
	
	private void checkPushEnable(IWebview pWebview,JSONArray array){
        String valueString = AppContext.getInstance().getShadStorage("has_push");
        // A stored flag of "true", in any letter case, fires the callback once and is reset to
        // "false", so the same push is not reported twice. The final true keeps the JS callback
        // alive for further calls.
        if(!TextUtils.isEmpty(valueString) && valueString.equalsIgnoreCase("true")){
        	String CallBackID = array.optString(0);
			AppContext.getInstance().saveSharedStorage("has_push", "false");
			JSUtil.execCallback(pWebview, CallBackID,
					"", JSUtil.OK , true);
        }
	}
	
	public void setAppFlag(IWebview pWebview,JSONArray array){
		JSONObject object = array.optJSONObject(1);
		try {
			// A missing or non-boolean isOnTop value makes getBoolean throw, and the flag falls
			// back to false.
			isOnTop = object.getBoolean("isOnTop");
		} catch (JSONException e) {
			isOnTop = false;
			e.printStackTrace();
		}
        Log.e(TAG, "==00isOnTop==" + isOnTop);
	}
	
	public void startGetLocation(IWebview pWebview,JSONArray array){
        // The entry is stored before the service starts so UploadServer can find the webview and
        // arguments under its own class.
        AppContext.getInstance().add(UploadServer.class, new AppContext.Param(pWebview, array));
		Intent start = new Intent(pWebview.getContext(), UploadServer.class);
		pWebview.getContext().startService(start);
	}
	
	public void startBarcode(IWebview pWebview, JSONArray array) {
        // Same pattern as startGetLocation: the entry is stored under the activity class before
        // launch.
        AppContext.getInstance().add(CaptureActivity.class, new AppContext.Param(pWebview, array));
		Intent intent = new Intent(pWebview.getContext(), CaptureActivity.class);
		pWebview.getContext().startActivity(intent);
	}
	
	public void startLoadMap(IWebview pWebview, JSONArray array) {
        AppContext.getInstance().add(MapActivity.class, new AppContext.Param(pWebview, array));
		Intent intent = new Intent(pWebview.getContext(), MapActivity.class);
		pWebview.getContext().startActivity(intent);
	}
	
	public void startxing(IWebview pWebview, JSONArray array) {
		// Unlike the other launchers, this one stores nothing in AppContext, so the compass screen
		// has no stored webview to answer.
		Intent intent = new Intent(pWebview.getContext(), CompassActivity.class);
		pWebview.getContext().startActivity(intent);
	}
	public void httpRequestPre(IWebview pWebview, JSONArray array){
		Log.e(TAG, "httpRequestPre");
		HttpUtils.httpRequestPre(pWebview, array);
	}

	private String KEY_ALGORITHM = "AES";

	/**
	 * SecretKeySpec does not check the key length; a cipher that later uses the key does.
	 */
	private Key toKey(byte[] key) {
		Key k = new SecretKeySpec(key, KEY_ALGORITHM);
		return k;
	}
	/*
	 * 解密资源文件，失败时回调错误信息给前端
	 */
	public void jsFileDownLoad(IWebview pWebview, JSONArray array){
		// Starts empty so the error callback still has an id even when reading args[0] fails.
		String mCallbackId = "";
		try {
			mCallbackId = array.getString(0);
			byte[] pwdByte = "PLACEHOLDER_KEY_".getBytes();
			Key key = toKey(pwdByte);
			// Decryption and its success reply happen inside FileEncode. Any exception here
			// becomes an error callback with errorCode -1, and false closes that callback.
			FileEncode.decryptFile(key, pWebview, array);
			}catch(Exception e){
				JSONObject returnJsonObject = new JSONObject();
				try {
					returnJsonObject.put("errorCode", "-1");
					returnJsonObject.put("errorMsg", "获取必要的资源文件失败");
					JSUtil.execCallback(pWebview, mCallbackId, returnJsonObject ,JSUtil.ERROR, false);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
	}
	/*
	 * 调用解析的sdk得到真实播放地址,调用自己写的播放页面播放
	 * */
	public  void getVideoUrl(IWebview webview, JSONArray array ) throws JSONException{
			
				array.optString(0);
		         // getString throws JSONException to the caller when htmlurl is absent.
		         String htmlurl= array.optJSONObject(1).getString("htmlurl");
		         
		         // The parsed address is only logged, and the page gets no callback; playback is
		         // started inside getParsedUrl.
		         String videoUrl=	getParsedUrl(htmlurl, webview);
			     Log.v("htmlurl", htmlurl);
			     System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+htmlurl);
			
			 Log.v("videoUrl真实", String.valueOf(videoUrl));
			
		}
		/*
		 * 真实的解析地址
		 */
	private String getParsedUrl(String htmlurl,IWebview  webview){
		 IVod  vod=null;//声明接口
		 List<String> parsedUrls=null;
		 
		 try {
		if(AppContext.getInstance()==null){
			System.out.println("appcontext 为空");
		}	
			 // Any failure here, such as a plugin not yet loaded so getPlugin returns null, leaves
			 // vod null, and the method then returns null.
			 vod = (IVod) AppContext.getInstance().getPlugin().getData(null);//获取解析接口
		} catch (Exception e) {
			System.out.println("vod获取出现异常");
		}
		 

		
		if (vod==null) {
			   System.out.println(" vod 为空 返回");
			   return null;
		}
		try {
			   System.out.println(" 开始解析");
			// An empty link list makes get(0) throw, and the catch below turns that into a toast.
			IWebUrl channel =  vod.initChannel(htmlurl);//对html链接进行解析
			parsedUrls= channel.getLinkList();//得到真实的播放地址
			System.out.println("真实播放地址为："+parsedUrls);
			Log.v("videoUrl", parsedUrls.get(0));
			System.out.println(" 地址数组的长度    "+parsedUrls.size());
            // Only the first link is played: for a list [a, b] the player receives a, and a is
            // returned.
            String videoUrl = parsedUrls.get(0);
            Intent intent = new Intent(webview.getContext(),EswVideoActivity.class);  
	        intent.putExtra("videoUrl", videoUrl);  
		    webview.getContext().startActivity(intent); 
		} catch (Exception e) {
			Toast.makeText(AppContext.getInstance(), "地址解析异常", 4000).show();
			}
		
	         // Returns the first link even if starting the activity failed after parsing, and null
	         // when parsing produced no list or an empty one.
	         return	(parsedUrls == null || parsedUrls.isEmpty()) ? null : parsedUrls.get(0);
        
	}
	
	static IWebview mWebview = null;
	static String backId = null;
	static boolean isOnTop = false;//标志应用是否在置顶,由JS控制

	public void getContact(IWebview webview, JSONArray array ) throws JSONException{
		String callbackid = array.optString(0);
		mWebview = webview;
		backId = callbackid;
		// backPhone replies on the webview and callback id stored just above.
		Intent intent = new Intent(webview.getContext(),Contacts.class);  
		webview.getContext().startActivity(intent); 
		array.optJSONObject(1);
	}
	
	public void getIxtoken(IWebview webview, JSONArray array ) throws JSONException{
		String callbackid = array.optString(0);
		// Returns whatever PushReceiver.IXtoken holds at call time, and false closes the callback.
		String ixtoken = PushReceiver.IXtoken;
		JSUtil.execCallback(webview, callbackid,ixtoken, JSUtil.OK, false);
	}
	@SuppressLint("NewApi")
	public void saveData(IWebview webview, JSONArray array ) throws JSONException{
        String callbackid = array.optString(0);
        mWebview = webview;
		backId = callbackid;
        JSONObject getinfo=array.optJSONObject(1);
        // getString throws when name or text is absent, so both keys are required.
        String type=getinfo.getString("name");
        String text=getinfo.getString("text");
        // A name of "1" copies the text to the clipboard and keeps the callback open. Any other
        // value writes the text to a file, and saveToSDCard replies through the statics set above.
        if(type.equals("1")){
        	 ClipboardManager myClipboard = (ClipboardManager) (webview.getContext().getSystemService(Context.CLIPBOARD_SERVICE));
             ClipData myClip = ClipData.newPlainText("text", text);
             myClipboard.setPrimaryClip(myClip);
             JSUtil.execCallback(webview, callbackid, "复制成功" ,JSUtil.OK, true);
        }else {
        	try {
				saveToSDCard(text);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static  void backPhone(String name,String phone){
		JSONObject returnJsonObject = new JSONObject();
		try {
			returnJsonObject.put("name", name);
			returnJsonObject.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// true keeps the callback open so repeated picks reach the same JS handler. mWebview and
		// backId must already have been set by getContact.
		JSUtil.execCallback(mWebview, backId, returnJsonObject, JSUtil.OK, true);
	} 
	
	public void saveToSDCard(String content) throws IOException {
		String filePath = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "查询信息.txt";
		File file = new File(filePath);
		// Deleting first means the append-mode writer below starts from an empty file, so each
		// save replaces the previous content.
		if (file.exists())
			file.delete();
		try {
			if (!file.exists())
				file.createNewFile();
			FileWriter pw = new FileWriter(file, true);
			try {
				pw.write(content);
				pw.flush();
			} finally {
				pw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Failure is also reported with JSUtil.OK, so the page tells the outcomes apart by the
			// payload: a file path means success and the message means failure.
			JSUtil.execCallback(mWebview, backId, "保存失败", JSUtil.OK, false);
			return;
		}
		JSUtil.execCallback(mWebview, backId, filePath, JSUtil.OK, false);
	}
}
