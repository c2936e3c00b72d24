/*
 * Exposes a React Native module named PluginList whose @ReactMethod entry points let JavaScript
 * reach device features: location, key-value storage through ToolsStorage, instant messaging
 * through IMHelper and IMChatHelper, push data, payments, sharing, HTTP requests, contact picking,
 * analytics events and update checks. Most methods pass their arguments to a helper singleton and
 * return results through the Callback they were given. The constructor initialises the IM helper,
 * registers the module for activity events and gives the context to the push message sender.
 * Contact picking spans two calls: getContact stores its success callback in a static field and
 * starts a picker with request code 1001, and onActivityResult later hands that stored callback to
 * ContactResult.
 */
package io.aldalio.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.baidu.location.BDLocation;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.tencent.android.tpush.XGPushConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import io.aldalio.live.Alipay.AliPay;
import io.aldalio.live.OpenIM.IMChatHelper;
import io.aldalio.live.OpenIM.IMHelper;
import io.aldalio.live.OpenIM.Tribe.TribeActivity;
import io.aldalio.live.Share.UmengShare;
import io.aldalio.live.WeixinPay.WeixinPay;
import io.aldalio.live.push.sendJSMessage;
import io.aldalio.live.sandaiji.ContactResult;
import io.aldalio.live.sandaiji.InteractPlug;
import io.aldalio.live.satellite.GPSLocation;
import io.aldalio.live.satellite.MyAddr;
import io.aldalio.live.satellite.SatelliteActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 用来自定义一插件模块
 */
public class PluginList extends ReactContextBaseJavaModule implements  ActivityEventListener {

  /**
   * IMHelper.init runs each time a module instance is built. Registering as an
   * ActivityEventListener is what brings the contact picker result started by getContact back to
   * onActivityResult.
   */
  public PluginList(ReactApplicationContext reactContext) {
    super(reactContext);
    IMHelper.init(reactContext);//初始化SDK
    reactContext.addActivityEventListener(this);
    sendJSMessage.getInstance().setContext(reactContext);

  }

  /**
   * Runs on the main looper because keyboard and focus calls must happen on the UI thread. Only
   * message 0 is handled: it re-focuses the focused view of the current activity, if there still is
   * one, and asks the input method to show the soft keyboard for it (a shown keyboard stays).
   */
  private final Handler handler = new Handler(Looper.getMainLooper()){
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          View view = getCurrentActivity() == null ? null : getCurrentActivity().getCurrentFocus();
          if (view != null){
            view.requestFocus();
            InputMethodManager inputManager = ((InputMethodManager)getReactApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            inputManager.showSoftInput(view, 0);
            inputManager.restartInput(view);
          }          break;
      }
    }
  };



  @Override
  public String getName() {
    // JavaScript looks up the module under this exact name, so renaming it breaks every JS caller.
    return "PluginList";
  }

  /**
   * 打开卫星定位界面，两个界面跳转的时候，这里要使用一个插件方法，桥接一下
   */
  @ReactMethod
  public void startSatellite() {
    // The current activity is both the intent's context and the one that starts the screen, so
    // this must be called while an activity is in the foreground.
    Intent intent = new Intent(getCurrentActivity(), SatelliteActivity.class);
    getCurrentActivity().startActivity(intent);
  }


  /**
   * 定位当前的省市区地址
   * @param onlyoneTime
   * @param callback
   */
  @ReactMethod
  public void getLocation(boolean onlyoneTime, final Callback callback) {
    // The listener runs on each location result. It always overwrites the saved "location" entry,
    // but it answers JavaScript and stops the locator only when onlyoneTime is true. With false,
    // the locator keeps running and the callback is never invoked.
    GPSLocation.Result result = new GPSLocation.Result() {
      @Override
      public void result(BDLocation bdLocation) {
        Bundle data = new Bundle();
        // The address values come from the static fields of MyAddr, not from bdLocation, so they
        // are whatever MyAddr holds when the result arrives.
        data.putString("province", MyAddr.province);
        data.putString("city", MyAddr.city);
        data.putString("district", MyAddr.district);
        WritableMap address = Arguments.fromBundle(data);
        // The stored value is a single-quoted, JSON-like string; for province A, city B and
        // district C it reads {'province':'A','city':'B','district':'C'}. Readers must therefore
        // accept single quotes.
        String locationRes = "{'province':'"+MyAddr.province+"','city':'"+MyAddr.city+"','district':'"+MyAddr.district+"'}";
        ToolsStorage.saveStorage(getReactApplicationContext(), "location", locationRes );
        if(callback!=null&&onlyoneTime){
          callback.invoke(address);
          GPSLocation.getInstance().stop();
        }
      }
    };
    // If there is no current activity, the locator is not started and the callback is never
    // called.
    if(getCurrentActivity()!=null){
      getCurrentActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Calling onDestroy before init and start means each call restarts the shared
          // GPSLocation singleton with this call's listener.
          GPSLocation.getInstance().onDestroy();
          GPSLocation.getInstance().init(getReactApplicationContext());
          GPSLocation.getInstance().start(result);
        }
      });
    }
  }



  /**
   * 获取本地数据，跟下面这个方法一起使用
   * @param key
   * @param callback
   */
  @ReactMethod
  public void getLocalStorage(String key, final Callback callback){

    // ToolsStorage returns an empty string for a missing key, so JavaScript gets "" rather than
    // null when nothing was saved.
    callback.invoke(ToolsStorage.getStorage(getReactApplicationContext(), key));

  }


  /**
   * 存放本地数据
   * @param key
   * @param result
   */
  @ReactMethod
  public void setLocalStorage(String key, String result){
    // The write is committed before this returns, so a later getLocalStorage call sees the new
    // value.
    ToolsStorage.saveStorage(getReactApplicationContext(), key, result );
  }


  /**
   * 获取安卓状态栏的高度
   */
  @ReactMethod
  public void getStatusBarHeight(Callback callback){
    /**
     * 获取状态栏高度
     * */
    int result = 25;
    // If the framework has no status_bar_height resource, the identifier is 0 and the default of
    // 25 is sent. Otherwise the pixel size from getDimensionPixelSize is sent.
    int resourceId = getReactApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = getReactApplicationContext().getResources().getDimensionPixelSize(resourceId);
    }
    callback.invoke(result);
  }

  // 打开聊天页面
  @ReactMethod
  public void openIM() {
    YWIMKit mIMKit = IMHelper.getInstance().getIMKit();
    // Every call opens a chat with the same fixed service contact built from this constant.
    EServiceContact serviceContact = new EServiceContact("\u68ee\u8baf\u79d1\u6280168", 0);

    // The same toast appears whether the IM kit is missing or the kit returns no chat intent.
    if(mIMKit  != null && getCurrentActivity() != null && serviceContact != null){
      Intent intent = mIMKit.getChattingActivityIntent(serviceContact);
      if(intent != null){
        getCurrentActivity().startActivity(intent);
      }else{
        Toast.makeText(this.getReactApplicationContext(), "聊天初始化失败，请退出超哥重新登录", Toast.LENGTH_SHORT).show();
      }
    }else{
      Toast.makeText(this.getReactApplicationContext(), "聊天初始化失败，请退出超哥重新登录", Toast.LENGTH_SHORT).show();
    }
  }

  @ReactMethod
  public void openIMChat(String receiverUserid) {
    YWIMKit mIMKit = IMHelper.getInstance().getIMKit();
    if(mIMKit != null && getCurrentActivity() != null){
      // Opens a one-to-one chat with the given user id under the app key constant. Failures are
      // handled the same way as in openIM.
      Intent intent = mIMKit.getChattingActivityIntent(receiverUserid, "YOUR_OPENIM_APPKEY");
      if(intent != null){
        getCurrentActivity().startActivity(intent);
      }else{
        Toast.makeText(this.getReactApplicationContext(), "聊天初始化失败，请退出超哥重新登录", Toast.LENGTH_SHORT).show();
      }
    }else{
      Toast.makeText(this.getReactApplicationContext(), "聊天初始化失败，请退出超哥重新登录", Toast.LENGTH_SHORT).show();
    }

  }

  @ReactMethod
  public void loginIM (ReadableMap obj) {
    // Reads openimAccount and openimPass from the JS object. No login result is sent back to
    // JavaScript from here.
    IMHelper.getInstance().login(obj.getString("openimAccount"), obj.getString("openimPass"));
  }

  // 退出登录
  @ReactMethod
  public void logoutIM () {
    IMHelper.getInstance().loginOut();
  }


  //添加好友
  @ReactMethod
  public void addFriend(String userId, String nickName, String mGreetings, Callback successCallback) {
    // The friend and blacklist methods that follow only forward to the IMChatHelper singleton,
    // which replies through the callbacks it is given.
    IMChatHelper.getInstance().addFriend(userId, nickName,mGreetings,successCallback);
  }

  //获取好友列表
  @ReactMethod
  public void getFriends(Callback successCallback) {
    IMChatHelper.getInstance().getFriends(successCallback);
  }

  //更改好友备注
  @ReactMethod
  public void changeRemark(String userId, String nickName, Callback callback) {
    IMChatHelper.getInstance().doChangeRemark(userId, nickName, callback);
  }

  //删除好友
  @ReactMethod
  public void delFriend(String userId,Callback callback) {IMChatHelper.getInstance().delFriend(userId,callback,getReactApplicationContext());}

  //加入黑名单
  @ReactMethod
  public void removeInBlack(String userId,Callback callback) {IMChatHelper.getInstance().removeInBlack(userId, callback);}

  //移出黑名单
  @ReactMethod
  public void removeOutBlack(String userId,Callback callback) {IMChatHelper.getInstance().removeOutBlack(userId, callback);}

  //判断是否已加入黑名单
  @ReactMethod
  public void isInBlack(String userId,final Callback successCallback) {
    // Without an IM kit (before login or after logout) it answers -2, as IMChatHelper does.
    YWIMCore mIMCore = IMHelper.getInstance().getYWIMCore();
    if (mIMCore == null) {
      successCallback.invoke(-2);
      return;
    }
    IYWContactService mContactService = mIMCore.getContactService();
    // When the core exists, the reply is a boolean, so JavaScript receives either -2 or true/false
    // and must handle both types.
    boolean isInBlack = mContactService.isBlackContact(userId, "YOUR_OPENIM_APPKEY");
    successCallback.invoke(isInBlack);
  }

  // 打开最近联系人
  @ReactMethod
  public void toConversationList(){
    YWIMKit mIMKit = IMHelper.getInstance().getIMKit();
    if(mIMKit != null && getCurrentActivity() != null){
      // The failure handling matches openIM: a toast for a missing kit and a toast for a missing
      // intent.
      Intent intent = mIMKit.getConversationActivityIntent();
      if(intent != null){
        getCurrentActivity().startActivity(intent);
      }else{
        Toast.makeText(this.getReactApplicationContext(), "聊天初始化失败，请退出超哥重新登录", Toast.LENGTH_SHORT).show();
      }
    }else{
      Toast.makeText(this.getReactApplicationContext(), "聊天初始化失败，请退出超哥重新登录", Toast.LENGTH_SHORT).show();
    }
  }

  // 获取全部群组
  @ReactMethod
  public void toGetTribes() {
    YWIMKit mIMKit = IMHelper.getInstance().getIMKit();
    // A newly built Intent is not null, so only mIMKit decides between opening TribeActivity and
    // showing the toast.
    Intent intent = new Intent(getCurrentActivity(), TribeActivity.class);
    if (intent != null && mIMKit != null) {
      getCurrentActivity().startActivity(intent);
    }else{
      Toast.makeText(this.getReactApplicationContext(), "聊天初始化失败，请退出超哥重新登录", Toast.LENGTH_SHORT).show();
    }
  }


  /**
   * 获取安卓推送消息
   */
  @ReactMethod
  public void getPush(Callback successCallback){
    // Reading and then clearing makes the push extras a one-shot value. The first call returns
    // them, and later calls get "" until new extras are stored, because removeStorage writes an
    // empty string.
    String XGPushExtras = ToolsStorage.getStorage(getReactApplicationContext(), "XGPushExtras");
    ToolsStorage.removeStorage(getReactApplicationContext(), "XGPushExtras");
    successCallback.invoke(XGPushExtras);
  }

  /**
   * 获取设备push令牌
   */
  @ReactMethod
  public void getPushToken(final Callback successCallback){
    // The token is passed to JavaScript exactly as XGPushConfig returns it.
    String XGToken = XGPushConfig.getToken(this.getReactApplicationContext());
    successCallback.invoke(XGToken);
  }

  /*
  *支付宝支付
  * */
  @ReactMethod
  public void orderToAlipay(ReadableMap options, Callback successCallback, Callback errorCallback) {
    Log.d("tracer","zfbPay()================="+options);
    // AliPay is built with the current activity, while WeixinPay below gets the application
    // context. Both report through the success and error callbacks.
    final AliPay aliPay = new AliPay(getCurrentActivity());
    aliPay.pay(options, successCallback, errorCallback);
  }

  /*
  *微信支付
  * */
  @ReactMethod
  public void orderToWechat(ReadableMap options, Callback successCallback, Callback errorCallback) {
    Log.d("tracer","wxPay()================="+options);
    final WeixinPay weixinPay = new WeixinPay(getReactApplicationContext());
    weixinPay.pay(options, successCallback, errorCallback);
  }

  /*
  * 分享
  * */
  @ReactMethod
  public void shareSNS(String sns,String text,String imageUrl,String url){
    Log.d("tracer","shareSNS=================");
    UmengShare shareInstance = UmengShare.getShareInstance();
    // Note the argument order: url is passed before imageUrl, the reverse of this method's own
    // parameter order.
    shareInstance.displayShare(getCurrentActivity(),sns,text,url,imageUrl);
  }

  /*
  * 交互请求
  * */
  @ReactMethod
  public void SDJ_HttpRequest(ReadableMap opt, Callback successCallback, Callback errcallback){
    // Only an UnsupportedEncodingException thrown while the request is set up becomes an error
    // reply here, shaped as {code: -1, msg: prefix plus exception message}. Other outcomes come
    // through InteractPlug's use of the callbacks.
    try {
      InteractPlug.getInstance().httpRequest(opt, successCallback, errcallback, getReactApplicationContext());
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      WritableMap res = new WritableNativeMap();
      res.putInt("code", -1);
      res.putString("msg", "请求错误" + e.getMessage());
      errcallback.invoke(res);
    }
  }
  @ReactMethod
  public void saveTXT(String path, String content,Callback sucessCallback, Callback errorCallback){
    Log.d("tracer","saveTXT=================");
    // Writing the file and reporting the outcome are both left to InteractPlug.
    InteractPlug.getInstance().saveTXT(path, content, getReactApplicationContext(), sucessCallback, errorCallback);
  }

  /*
  * 读取通讯录
  * */
  public static Callback myCallBack;
  /**
   * The static myCallBack holds the success callback of the latest getContact call until
   * onActivityResult uses it. A second call before the picker returns replaces the earlier
   * callback.
   */
  @ReactMethod
  public void getContact(Callback successCallback, Callback errorCallback){
    myCallBack = successCallback;
    // ACTION_PICK on the contacts URI lets the user choose one contact. Request code 1001 must
    // match the check in onActivityResult.
    Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
    getCurrentActivity().startActivityForResult(intent,1001);

  }
  /*
  * 是否安装qq和微信
  * */
  @ReactMethod
  public void checkQQAndWechatInstalled(Callback callback){

    // Only AppApplication.iwxapi is queried. The reply is 1 when it reports the app installed and
    // -1 otherwise.
    if(AppApplication.iwxapi.isWXAppInstalled()){
      callback.invoke(1);
    }else{
      callback.invoke(-1);
    }
  }

  /*
  * 获取手机指定路径
  * */
  @ReactMethod
  public void getDirectoryPaths(Callback callback){
    try {
      // 商定回参： res : Obj  = {ExternalStorageDirectory  ：安卓系统的TF卡根目录，DOWNLOADS_PATH：下载路径，DOCUMENTS_PATH ：文件根路径，PICTURES_PATH: 图片根路径}
      WritableMap res = new WritableNativeMap();
      // The keys match the agreed reply described above, and each value is an absolute path
      // string.
      res.putString("ExternalStorageDirectory", Environment.getExternalStorageDirectory().getAbsolutePath());
      res.putString("DOWNLOADS_PATH",  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
      res.putString("DOCUMENTS_PATH", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath());
      res.putString("PICTURES_PATH", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
      callback.invoke(res);
    }catch(Exception e) {
      // Any exception makes the callback run with no arguments, so JavaScript receives nothing
      // instead of the map.
      callback.invoke();
    }
  }

  /*
  * 获取应用版本号
  * */
  @ReactMethod
  public void getVersion(Callback callback){
    try {
      PackageManager manager = getReactApplicationContext().getPackageManager();
      // Flag 0 requests only basic package info. versionName is the display version string, and
      // any lookup failure sends "".
      PackageInfo info = manager.getPackageInfo(getReactApplicationContext().getPackageName(), 0);
      String version = info.versionName;
      callback.invoke(version);
    } catch (Exception e) {
      e.printStackTrace();
      callback.invoke("");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent result) {
    Log.d("probe===========","OK");
    // Results with any other request code are ignored. Code 1001 comes from getContact and is
    // routed along with the stored callback.
    if (requestCode == 1001) {
      ContactResult.getInstance().doresult(requestCode, resultCode, result, myCallBack);
    }
  }

  /*
  * 开启友盟日志
  * */
  @ReactMethod
  public void beginLogPageView(String pageName){
    // Page timing is recorded between onPageStart and onPageEnd for the same name, so JavaScript
    // should call these two methods in pairs.
    MobclickAgent.onPageStart(pageName);   //统计页面
  }

  @ReactMethod
  public void endLogPageView(String pageName){
    MobclickAgent.onPageEnd(pageName);
  }

  @ReactMethod
  public void profileSignInWithPUID(String PUID){
      MobclickAgent.onProfileSignIn(PUID);
  }

  @ReactMethod
  public void onProfileSignIn(String provider, String PUID){
    // This variant passes a provider name along with the user id, unlike profileSignInWithPUID.
    MobclickAgent.onProfileSignIn(provider, PUID);
  }

  @ReactMethod
  public void eventCount(String eventID) {
    MobclickAgent.onEvent(this.getReactApplicationContext(),eventID);
  }

  @ReactMethod
  public void eventCountWithAttributes(String eventID,ReadableMap attributesDict) {
    // Attributes are converted to a string map by readableMapToMap before the event is recorded.
    HashMap<String, String> map = readableMapToMap(attributesDict);
    MobclickAgent.onEvent(this.getReactApplicationContext(),eventID,map);
  }

  @ReactMethod
  public void eventCountWithAttributesAndCounter(String eventID,ReadableMap attributesDict,int number) {
    HashMap<String, String> map = readableMapToMap(attributesDict);
    // onEventValue records the numeric counter together with the attributes.
    MobclickAgent.onEventValue(this.getReactApplicationContext(),eventID,map,number);
  }
  @ReactMethod
  public void forceUpdate(){

      UmengUpdateAgent.setUpdateAutoPopup(true);

      // On Yes the listener opens the update dialog itself. No update, no Wi-Fi and timeout each
      // show their own toast, and any other status is ignored.
      UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
          switch (updateStatus) {
            case UpdateStatus.Yes: // has update
              UmengUpdateAgent.showUpdateDialog(PluginList.this.getReactApplicationContext(), updateInfo);
              break;
            case UpdateStatus.No: // has no update
              Toast.makeText(PluginList.this.getReactApplicationContext(), "没有更新，您已经使用的是最新版本！", Toast.LENGTH_SHORT)
                      .show();
              break;
            case UpdateStatus.NoneWifi: // none wifi
              Toast.makeText(PluginList.this.getReactApplicationContext(), "没有wifi连接，只在wifi下更新！", Toast.LENGTH_SHORT)
                      .show();
              break;
            case UpdateStatus.Timeout: // time out
              Toast.makeText(PluginList.this.getReactApplicationContext(), "更新检查超时！", Toast.LENGTH_SHORT)
                      .show();
              break;
          }
        }
      });

      // Passing null removes any dialog listener set earlier on the agent.
      UmengUpdateAgent.setDialogListener(null);

      // This starts the check whose result reaches the listener registered above.
      UmengUpdateAgent.forceUpdate(this.getReactApplicationContext());
  }

  @ReactMethod
  public  void umengUpdate(){
      // Starts an update check without setting a listener or popup option in this method.
      UmengUpdateAgent.update(this.getReactApplicationContext());

  }



  /**
   * Each key is copied with getString, so every value must already be a string. For {a:'1', b:'x'}
   * the result is {a=1, b=x}, and an empty map gives an empty HashMap.
   */
  private HashMap<String, String> readableMapToMap(ReadableMap readableMap){
    HashMap<String, String> hashmapTemp = new HashMap<String, String>();
    ReadableMapKeySetIterator mReadableMapKeySetIterator = readableMap.keySetIterator();
    while (mReadableMapKeySetIterator.hasNextKey()){
      String key = mReadableMapKeySetIterator.nextKey();
      hashmapTemp.put(key,readableMap.getString(key));
    }
    return hashmapTemp;
  }

  @ReactMethod
  public void elog(String log) {

    // Null or empty text is dropped; any other text is logged at error level under the tag
    // MobClickModule.
    if (!TextUtils.isEmpty(log)){
      Log.e("MobClickModule",log);
    }
  }

  @ReactMethod
  public void showSoftKeyboard(){
    // Posts message 0 to run on the main thread after 300 ms, so it works when called from the JS
    // thread. Each call queues its own message.
    handler.sendEmptyMessageDelayed(0, 300);
  }
}
