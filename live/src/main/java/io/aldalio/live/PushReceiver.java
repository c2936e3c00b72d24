/*
 * Receives push broadcasts and routes them by action. A result carrying a token stores it and
 * starts Myservice to report it; a message starts NotifService with its text; a notification click
 * stores the notification's extra URL and a clicked flag. While InteractPlug reports the page on
 * top, a click also runs the JavaScript callback saved for this class in AppContext.
 */
package io.aldalio.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送的广播
 */
public class PushReceiver extends BroadcastReceiver{
	private static final String TAG = PushReceiver.class.getSimpleName();
	/**
	 * Last token received, static so it is shared by all receiver instances.
	 */
	static String IXtoken = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "4444444"+ intent.getAction());
		
		String action = intent.getAction();
		//注册广播，获取IXToken的值
		if(("com.ixintui.action.RESULT").equals(action)){
			IXtoken = intent.getStringExtra("com.ixintui.ADDITION");
			Log.d(TAG, "444445555"+IXtoken);
			//保存IXToken 更新信息
			if(IXtoken != null && !"true".equals(IXtoken) && !"false".equals(IXtoken)){
				AppContext.getInstance().saveSharedStorage("ixToken",IXtoken);
				//抽出一个服务来发送消息
				Intent loginIntent = new Intent(context,Myservice.class);
				loginIntent.putExtra("ixToken", IXtoken);
				context.startService(loginIntent);
			}
		}
		
		// A result action handled above also reaches the result branch below, which only logs it.
		if(action.equals("com.ixintui.action.MESSAGE")){
			String msg = intent.getStringExtra("com.ixintui.MESSAGE");
			String extra = intent.getStringExtra("com.ixintui.ADDITION");
			Log.d(TAG, "44444message received, msg is: "+msg+"extra: "+extra);
			Intent mintent = new Intent(context,NotifService.class);
			mintent.putExtra("msg", msg);
			context.startService(mintent);
		} 
		else if(action.equals("com.ixintui.action.RESULT")){
			String cmd = intent.getStringExtra("com.ixintui.COMMAND");
			// A missing code defaults to 0 and is logged as success.
			int ret_code = intent.getIntExtra("com.ixintui.CODE", 0);
			if(ret_code != 0){
				String err_msg = intent.getStringExtra("com.ixintui.ERROR");
				Log.d(TAG, "command is: "+cmd+" result error: "+err_msg);
			}
			else{
				Log.d(TAG, "command is: "+cmd+"result OK");
			}
			String extra = intent.getStringExtra("com.ixintui.ADDITION");
			if(extra!=null){
				Log.d(TAG, "result extra: "+extra);
			}

		} else if(action.equals("com.ixintui.action.notification.CLICK")){
			String msg = intent.getStringExtra("com.ixintui.MESSAGE");
			//保存插件的通知栏url 
			try {
				JSONObject object = new JSONObject(msg);
				// The message must be a JSON object with a string "extra"; anything else is caught
				// and only logged.
				String url = (String) object.get("extra");
				AppContext.getInstance().saveSharedStorage("extra", url);	
				//点击 
				AppContext.getInstance().saveSharedStorage("clicked", "true");
				sendPush(context);
			} catch (Exception e) {
				Log.e(TAG, "通知消息无效：" + msg);
			}
		}
		else if(action.equals("com.action.notif.CLICK")){
			sendPush(context);
		}
		
	}
	//发送推送回调 
	public void sendPush(Context context){
		Log.e(TAG, "==isOnTop==" + InteractPlug.isOnTop);
		
		// The callback is sent only while the page is on top; otherwise only the stored values
		// remain.
		if(InteractPlug.isOnTop){
			sendPushCallBack(this.getClass());
		}
			
		
	}
	/** 通过保存的回调ID通知网页 */
	private void sendPushCallBack(Class<?> cls) {
		// Nothing is sent when no webview or array is saved for the class or when the callback ID
		// at index 0 is empty.
		IWebview pWebview = AppContext.getInstance().getIwebview(cls);
		JSONArray array = AppContext.getInstance().getArray(cls);

		if (pWebview == null || array == null)
			return;

		String CallbackID = array.optString(0);
		if (!TextUtils.isEmpty(CallbackID)) {
			System.out.println("CallBackID" + CallbackID);
			JSUtil.execCallback(pWebview, CallbackID, "", JSUtil.OK, true);
		}
	}

	
	
}
