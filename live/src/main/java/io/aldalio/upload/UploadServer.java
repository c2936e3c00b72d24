/*
 * A started service that gets one location fix and either hands it straight back to a web page
 * callback or first posts the area to a server with stored login values. onStartCommand builds a
 * location client and option, starts it and arms a 10-second timeout on the handler. The first fix
 * either cancels the timeout or, if it never comes, the timeout stops the service and reports an
 * error. The web view and callback arguments are fetched from AppContext keyed by this class, with
 * index 0 holding the callback ID and index 1 the mode.
 */
package io.aldalio.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.aldalio.live.AppContext;
import io.dcloud.DHInterface.IWebview;
import io.dcloud.util.JSUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadServer extends Service {

	/**
	 * Message code for the handler's timeout; startTimer posts it and a received fix removes it.
	 */
	private final static int	TIMEOUT_ACTION		= 100;
	private static final String	TAG	= "UploadServer";

	private LocationClient		mLocationClient;
	private BDLocationListener	mMyLocationListener;
	private LocationClientOption	option;

	/**
	 * High-accuracy mode, the "bd09ll" coordinate type and address lookup are copied into the
	 * option by initLocationOption.
	 */
	private LocationClientOption.LocationMode		tempMode			= LocationClientOption.LocationMode.Hight_Accuracy;
	private String				tempcoor			= "bd09ll";
	private boolean				isNeedAddress		= true;		// 是否需要地址信息
	private Timer timer;

	/**
	 * Mode read from callback argument index 1 on each valid fix: 1 returns the fix at once, 0
	 * uploads first and then returns it. postDataToSer reads it later on its worker thread.
	 */
	private int					mtype				= 0;

	/**
	 * Built on the thread that creates the service, so the timeout runs there and can stop the
	 * client and call back into the page.
	 */
	private Handler				handler				= new Handler() {
														@Override
														public void handleMessage(
																Message msg) {

															switch (msg.what) {

															case TIMEOUT_ACTION:
																Log.d(TAG,"定位超时");
																stopLocate();

																// Stops this service so it does not linger after an
																// unanswered request.
																Intent server = new Intent(
																		getApplicationContext(),
																		UploadServer.class);
																getApplicationContext().stopService(
																		server);
																
																IWebview pWebview = AppContext
																		.getInstance()
																		.getIwebview(UploadServer.class);
																JSONArray array = AppContext
																		.getInstance()
																		.getArray(UploadServer.class);
																String CallBackID = array
																		.optString(0);
																System.out
																		.println("CallBackID"
																				+ CallBackID);
																JSUtil.execCallback(
																		pWebview,
																		CallBackID,
																		"",
																		JSUtil.ERROR,
																		false);
																
																
																break;
															default:
																break;
															}
														}

													};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "in onStartCommand");
		// Each start command rebuilds the client and requests a new fix, so starting the service
		// again restarts the whole attempt.
		initLocationClient();
		return super.onStartCommand(intent, flags, startId);
	}

	public void initLocationClient() {
		// On a repeat start the old client is stopped and its listener removed, so a stale
		// listener cannot also answer the callback.
		if (mLocationClient != null) {
			stopLocate();
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
		}
		mMyLocationListener = new MyLocationListener();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(mMyLocationListener);

		initLocationOption();

	}

	/**
	 * Must run after initLocationOption has filled option; the timer starts together with the
	 * request so the two always pair up.
	 */
	public void getLocation() {
		Log.d(TAG, "----------getLocation");
		mLocationClient.setLocOption(option);

		mLocationClient.start();
		startTimer();
	}

	public void initLocationOption() {
		option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// A scan span of 0 asks for a single fix rather than periodic updates, which matches the
		// one callback the page expects.
		option.setScanSpan(0);
		option.setIsNeedAddress(isNeedAddress);
		option.setOpenGps(true);

		option.setIgnoreKillProcess(true);
		// Setting the option also fires the request, so initLocationClient needs no separate start
		// call.
		getLocation();

	}

	/**
	 * Runs on a worker thread started by the listener. On success code "0" it answers with the fix
	 * only in mode 0 and stops itself. On any other code, a non-200 status or an exception it
	 * sends an error callback and stops the service.
	 */
	private void postDataToSer(String phone, String pwd, double lon,
			double lat, String province, String city, String district) {
		Log.d(TAG, "----------------postDataToSer");
		String ver = getVersionName();
		ver = "android_" + ver;

		// The app version, prefixed with "android_", goes into the query string while the
		// credentials and area go in the form body.
		String url = "https://api.example/interface/user/setaddr.php?"
				+ ver;

		List<NameValuePair> vars = new ArrayList<NameValuePair>();
		BasicNameValuePair paramPhone = null;
		BasicNameValuePair paramPwd = null;
		BasicNameValuePair paramProvince = null;
		BasicNameValuePair paramCity = null;
		BasicNameValuePair paramDistrict = null;
				
		paramPhone = new BasicNameValuePair("phone", phone);
		paramPwd = new BasicNameValuePair("pwd", pwd);
		paramProvince = new BasicNameValuePair("province", province);
		paramCity = new BasicNameValuePair("city", city);
		// The server field is "county" even though the district value fills it.
		paramDistrict = new BasicNameValuePair("county", district);
	
		vars.add(paramPhone);
		vars.add(paramPwd);
		vars.add(paramProvince);
		vars.add(paramCity);
		vars.add(paramDistrict);

		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new UrlEncodedFormEntity(vars, "UTF-8"));

			HttpResponse retResponse = new DefaultHttpClient().execute(post);
			// Only status 200 is parsed; the reply must hold errorcode and errormsg, else
			// JSONObject.get throws and the catch block reports an error.
			if (retResponse.getStatusLine().getStatusCode() == 200) {
				String retSrc = EntityUtils.toString(retResponse.getEntity());
				JSONObject json = new JSONObject(retSrc);
				String code = json.get("errorcode").toString();
				String msg = json.get("errormsg").toString();
				Log.d(TAG, code + msg);
				if ("0".equals(code)) {
					Log.d(TAG, "上传位置信息成功" + mtype);
					// In mode 1 the listener has already answered the page before any upload, so
					// only mode 0 answers here.
					if (mtype == 0) {
						IWebview pWebview = AppContext.getInstance()
								.getIwebview(UploadServer.class);
						JSONArray array = AppContext.getInstance().getArray(
								UploadServer.class);
						String CallBackID = array.optString(0);
						System.out.println("CallBackID" + CallBackID);
						JSONObject retJSONObj = new JSONObject();
						retJSONObj.putOpt("lon", lon);
						retJSONObj.putOpt("lat", lat);
						retJSONObj.putOpt("province", province);
						retJSONObj.putOpt("city", city);
						retJSONObj.putOpt("district", district);
						JSUtil.execCallback(pWebview, CallBackID, retJSONObj,
								JSUtil.OK, false);
					}

					this.stopSelf();
				} else {
					IWebview pWebview = AppContext.getInstance().getIwebview(
							this.getClass());
					JSONArray array = AppContext.getInstance().getArray(
							this.getClass());
					String CallBackID = array.optString(0);
					System.out.println("CallBackID" + CallBackID);
					JSUtil.execCallback(pWebview, CallBackID, "", JSUtil.ERROR,
							false);
					this.stopSelf();
					Log.e(TAG, "post data fail for" + msg);
				}

			} else {
				IWebview pWebview = AppContext.getInstance().getIwebview(
						this.getClass());
				JSONArray array = AppContext.getInstance().getArray(
						this.getClass());
				String CallBackID = array.optString(0);
				System.out.println("CallBackID" + CallBackID);
				JSUtil.execCallback(pWebview, CallBackID, "", JSUtil.ERROR,
						false);
				Intent server = new Intent(getApplicationContext(),
						UploadServer.class);
				getApplicationContext().stopService(server);
				Log.e(TAG, "post data fail");
			}

		} catch (Exception e) {
			IWebview pWebview = AppContext.getInstance().getIwebview(
					this.getClass());
			JSONArray array = AppContext.getInstance().getArray(this.getClass());
			String CallBackID = array.optString(0);
			System.out.println("CallBackID" + CallBackID);
			JSUtil.execCallback(pWebview, CallBackID, "", JSUtil.ERROR, false);
			Intent server = new Intent(getApplicationContext(),
					UploadServer.class);
			getApplicationContext().stopService(server);
			Log.e(TAG, "" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Reads versionName from the package manager and falls back to "1.3.1" if the lookup throws.
	 */
	public String getVersionName() {

		String versionName = null;
		try {
			PackageManager packageManager = this.getApplication()
					.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(this
					.getApplication().getPackageName(), 0);
			versionName = packInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
			versionName = "1.3.1";
		}
		return versionName;
	}

	// 定位监听
	public class MyLocationListener implements BDLocationListener {
		
		/**
		 * Set once a result path is taken, so a later fix from the same listener cannot send a
		 * second success callback or start another upload.
		 */
		private boolean hasreturn=false;
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d(TAG, "定位返回");
			// A fix in any form cancels the pending timeout so the handler no longer stops the
			// service.
			if (handler.hasMessages(TIMEOUT_ACTION)) {
				handler.removeMessages(TIMEOUT_ACTION);
			}
			IWebview pWebview = null;
			JSONArray array = null;

			try {

				pWebview = AppContext.getInstance().getIwebview(
						UploadServer.class);
				array = AppContext.getInstance().getArray(UploadServer.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// With no stored web view or arguments there is nowhere to answer, so the fix is
			// dropped.
			if (pWebview != null && array != null) {

				String CallBackID = array.optString(0);

				if (location != null) {
					int code = location.getLocType();
					// Stopped before the type check, so even an invalid fix ends this request;
					// only a new start command retries.
					stopLocate();
					Log.d(TAG, "errorcode:" + code);
					// Only GPS and network fixes count as valid; any other type goes to the error
					// callback below.
					if (code == BDLocation.TypeGpsLocation || code == BDLocation.TypeNetWorkLocation) {

						double lon = location.getLongitude();
						double lat = location.getLatitude();
						Log.d("location", location + "");
						String province = location.getProvince();
						String city = location.getCity();
						String district = location.getDistrict();
						// Coordinates are saved as text in the same preferences file that holds
						// the phone and password.
						saveSharedStorage("lon", lon + "");
						saveSharedStorage("lat", lat + "");
						String addr = location.getAddrStr();
						Log.d(TAG, "lon:" + lon + "lat:" + lat + "province:"
								+ province + "city:" + city + "district:"
								+ district);
						try {
							// A missing or non-numeric index 1 throws here, is logged, and the fix
							// goes down the upload path with mtype left as it was.
							mtype = Integer.parseInt(array.getString(1));
							if (mtype == 1 && !hasreturn) {
								hasreturn=true;
								System.out.println("CallBackID" + CallBackID);
								JSONObject retJSONObj = new JSONObject();
								retJSONObj.putOpt("lon", lon);
								retJSONObj.putOpt("lat", lat);
								retJSONObj.putOpt("province", province);
								retJSONObj.putOpt("city", city);
								retJSONObj.putOpt("district", district);
								JSUtil.execCallback(pWebview, CallBackID,
										retJSONObj, JSUtil.OK, false);
								stopSelf();
								// Returns before the upload block, so mode 1 never contacts the
								// server.
								return;

							}
						} catch (Exception e) {
							Log.e(TAG, "" + e.getMessage());
							e.printStackTrace();
						}

						// The upload needs the address string; without it the page gets an error,
						// unless hasreturn is already set.
						if (addr != null && !hasreturn) {
							hasreturn=true;
							SharedPreferences preferences = getBaseContext()
									.getSharedPreferences(
											"H5D34B0F9_storages", Context.MODE_PRIVATE);
							// "-120" is the default when a key is absent, and either value equal
							// to it counts as not logged in.
							String phone = preferences.getString("phone",
									"-120");
							String pwd = preferences.getString("userpwd",
									"-120");
							Log.e(TAG, phone);
							// Both values must exist, otherwise the page gets an error and no
							// request is made.
							if (!phone.equals("-120") && !pwd.equals("-120")) {
								// 网络请求不能在主线程
								new Thread(new Runnable() {
									@Override
									public void run() {
										postDataToSer(phone,pwd,lon,lat,province,city,district);
									}
								}).start();
								
							} else {
								JSUtil.execCallback(pWebview, CallBackID, "",
										JSUtil.ERROR, false);
								Log.d(TAG, "未在本地取到电话用户的电话号码");
							}

						} else {
							if (!hasreturn) {
								JSUtil.execCallback(pWebview, CallBackID, "",
									JSUtil.ERROR, false);
								Log.d(TAG, "未定位到地址信息，需要联网");
							}
							
						}

					} else {
						Log.d(TAG, "定位数据无效");
						JSUtil.execCallback(pWebview, CallBackID, "",
								JSUtil.ERROR, false);
						
					}
				} else {
					JSUtil.execCallback(pWebview, CallBackID, "", JSUtil.ERROR,
							false);
					Log.d(TAG, "定位失败");
				}

			}

		}
	}

	public void stopLocate() {
		// Callers assume the client exists; initLocationClient creates it before anything else can
		// call here.
		mLocationClient.stop();
	}

	public void saveSharedStorage(String key, String value) {
		SharedPreferences.Editor editor = this.getApplicationContext().getSharedPreferences(
				"H5D34B0F9_storages", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the coordinates are stored before the listener goes on.
		editor.commit();
	}

	private void startTimer() {
		if (handler.hasMessages(TIMEOUT_ACTION)) {
			handler.removeMessages(TIMEOUT_ACTION);
		}
		// Any earlier timeout is removed first, so only one is pending; 10000 ms gives the fix 10
		// seconds.
		handler.sendEmptyMessageDelayed(TIMEOUT_ACTION, 10000);
	}

}
