/*
 * init must run once with a context before anything else: it stores the application context used
 * for toasts and initialises YWAPI. login asks YWAPI for a kit bound to the account and the app
 * key, and stores it only in the success callback, so callers see null while a login is pending.
 * refreshFriends and the other readers go through getYWIMCore and do nothing while logged out.
 * loginOut logs the core out and drops the kit.
 */
package io.aldalio.live.OpenIM;

import android.content.Context;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utility.IMNotificationUtils;

/**
 * The OpenIM session of the app: the IM kit is held only while the user is logged in, so
 * getIMKit and getYWIMCore answer null before login and after loginOut.
 */
public class IMHelper {

  // OpenIM app key
  private static final String APP_KEY = "YOUR_APP_KEY";

  private static final IMHelper sinstance = new IMHelper();
  /**
   * Holds the application context, not an activity, so this static field keeps no activity alive
   * after it closes.
   */
  private static Context mContext;
  private YWIMKit mIMKit;

  public static void init(Context context) {
    mContext = context.getApplicationContext();
    YWAPI.init(mContext);
  }

  public static IMHelper getInstance() {
    return sinstance;
  }

  public YWIMKit getIMKit() {
    return mIMKit;
  }

  public YWIMCore getYWIMCore() {
    return mIMKit == null ? null : mIMKit.getIMCore();
  }

  /**
   * 登录：成功后才保存 IM kit
   */
  public void login(String account, String password) {
    // The kit stays in this local until the server answers. A failed login leaves the previous
    // mIMKit untouched and only logs and shows a toast.
    final YWIMKit imKit = YWAPI.getIMKitInstance(account, APP_KEY);
    imKit.getIMCore().login(password, new IWxCallback() {
      @Override
      public void onSuccess(Object... result) {
        mIMKit = imKit;
      }

      @Override
      public void onProgress(int progress) {
      }

      @Override
      public void onError(int code, String info) {
        Log.d("==IMHelper==", code + "==loginError==" + info);
        IMNotificationUtils.showToast("登录失败", mContext);
      }
    });
  }

  public void loginOut() {
    if (mIMKit != null) {
      // The field is cleared right after logout is requested, without waiting for the logout to
      // finish.
      mIMKit.getIMCore().logout();
      mIMKit = null;
    }
  }

  /**
   * 刷新好友列表缓存
   */
  public void refreshFriends() {
    YWIMCore imCore = getYWIMCore();
    // While logged out there is nothing to sync, and no callback runs.
    if (imCore == null) {
      return;
    }
    imCore.getContactService().syncContacts(new IWxCallback() {
      @Override
      public void onSuccess(Object... result) {
        Log.d("==IMHelper==", "friends refreshed");
      }

      @Override
      public void onProgress(int progress) {
      }

      @Override
      public void onError(int code, String info) {
        Log.d("==IMHelper==", code + "==refreshError==" + info);
      }
    });
  }
}
