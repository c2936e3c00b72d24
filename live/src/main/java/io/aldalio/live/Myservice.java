/*
 * Reports the stored phone number and push token to a server once per start. onStartCommand takes
 * the token from the intent, and checkinfor falls back to the stored token and picks a path: with
 * both values present send posts them on a new thread; with only a token it stores it with haspost
 * false and stops; otherwise it just stops. The preference values "-120" and "110" are the
 * defaults meaning no phone and no token. The haspost flag records whether the last report
 * succeeded, and every path ends in stopSelf.
 */
package io.aldalio.live;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Myservice extends Service {
private static final String TAG = Myservice.class.getSimpleName();
	/**
	 * Token from the starting intent; a start with a null intent keeps the previous value.
	 */
	private String ixToken = null ;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "444445555"+"onCreate");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent !=null){
		 ixToken = intent.getStringExtra("ixToken");
		}
		checkinfor();
		// Not recreated after being killed, since each start carries its own token.
		return START_NOT_STICKY;
	}
	public void checkinfor(){
		SharedPreferences settings= getApplication()
	  	  .getSharedPreferences("H5D34B0F9_storages", MODE_PRIVATE);
		// "-120" and "110" are returned when the keys are missing, and the checks below compare
		// against them to detect absence.
		String phone = settings.getString("phone", "-120");
		if(ixToken==null || "".equals(ixToken)){
			ixToken = settings.getString("ixToken", "110");
		}
		Log.d(TAG, "444445555"+ixToken);
		Log.d(TAG, "444445555"+phone);
		if(!"-120".equals(phone) && !"110".equals(ixToken)){
			//保存电话和ixtoken信息
			send(phone ,ixToken);
		}else if("-120".equals(phone) && !"110".equals(ixToken)){
			saveSharedStorage("ixToken", ixToken);
			saveSharedStorage("haspost", "false");
			stopSelf();
		}else{
			stopSelf();
		}
	}
	public void send(final String phone ,final String token){
		// haspost is set true before the request and overwritten with the real outcome by the
		// worker thread.
		saveSharedStorage("haspost", "true");
		String ver = getVersionName();
		// Version tag for the query string, e.g. versionName 2.0 gives android_2.0.
		ver = "android_" + ver;
		String URLSTR = "http://api.service.example/interface/user/puttag.php?"+ver;
		// Network I/O runs off the main thread; stopSelf is called from this thread after the
		// outcome is stored.
		new Thread(){
			public void run() {
				try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
	
						BasicNameValuePair phoneValuePair = new BasicNameValuePair("phone", phone);
	
						BasicNameValuePair tokenValuePair = new BasicNameValuePair("token", token);
						params.add(phoneValuePair);
						params.add(tokenValuePair);
						/* 发送 */
						HttpPost httpRequest = new HttpPost(URLSTR);
						httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						
						Log.d(TAG, "444445555"+httpResponse.getStatusLine().getStatusCode());
						// Success needs both HTTP 200 and errorcode "0" in the JSON body; a
						// missing key throws and lands in the catch, which also records false.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String retSrc = EntityUtils.toString(httpResponse.getEntity());
							JSONObject jsonObject=new JSONObject(retSrc);
				            String errorcode=jsonObject.get("errorcode").toString();
				            String errormsg=jsonObject.get("errormsg").toString();
				            Log.d(TAG, "444445555"+errorcode + errormsg);
				            if("0".equals(errorcode)){
				            	saveSharedStorage("haspost", "true");
								stopSelf();
				            }else{
				            	saveSharedStorage("haspost", "false");
								stopSelf();
				            }
						} else {
							saveSharedStorage("haspost", "false");
							stopSelf();
						}
				} catch (Exception e) {
					e.printStackTrace();
					saveSharedStorage("haspost", "false");
					stopSelf();
				}
			}
		}.start();
	}
	public String getVersionName(){
		PackageManager manager;
		// Returned when the package lookup fails.
		String version = "1.3.1";
		try {
			manager = getApplication().getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					getApplication().getPackageName(), 0);
			 version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	public void saveSharedStorage(String flag,String value){
		SharedPreferences shadStorePre= getApplication().getSharedPreferences("H5D34B0F9_storages",
		        MODE_PRIVATE);
		SharedPreferences.Editor editor = shadStorePre.edit();
		editor.putString(flag, value);
		// commit writes synchronously, so the flag is stored before the following stopSelf.
		editor.commit();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
