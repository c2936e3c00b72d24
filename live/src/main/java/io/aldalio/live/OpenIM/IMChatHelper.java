/*
 * Runs OpenIM contact operations for React Native callers and turns each asynchronous SDK outcome
 * into an integer or array result. Each public method first fetches the core of IMHelper's current
 * login and invokes the callback with -2 at once when there is none. Otherwise it calls the
 * contact service with APP_KEY and maps the IWxCallback result: 0 for a successful add, delete or
 * remark change, 1 for a blacklist change, and -1 for any error. getFriends syncs contacts before
 * reading the cache, then splits the cached contacts into a friends array and a blacklist array.
 * The static imCore is rewritten by every no-argument lookup, so the one-argument getter returns
 * whatever that lookup last stored.
 */
package io.aldalio.live.OpenIM;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import io.aldalio.live.AppApplication;

import java.util.List;

public class IMChatHelper {

  // OpenIM app key
  private static final String APP_KEY = "YOUR_APP_KEY";

  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Static and shared: the core the last getter returned.
   */
  private static YWIMCore imCore;
  /**
   * Eagerly created shared instance; the instance holds no per-call state, and the only mutable
   * shared state is the static imCore.
   */
  private static final IMChatHelper sinstance = new IMChatHelper();

  public static IMChatHelper getInstance() {
    return sinstance;
  }

  /**
   * The userid is used only when no core is cached yet. Later calls with a different userid still
   * return the cached core.
   */
  private YWIMCore getIMCore(String userid){
    if (imCore == null) {
      imCore = YWAPI.createIMCore(userid, APP_KEY);
    }
    return imCore;
  }
  /**
   * The core of IMHelper's current login, so a later login's account is used; null while nobody
   * is logged in.
   */
  private YWIMCore getIMCore(){
    // The shared field is overwritten even with null, so a later one-argument getIMCore call would
    // create a new core.
    imCore = IMHelper.getInstance().getYWIMCore();
    return imCore;
  }


  /**
   * 添加好友
   */
  public void addFriend(String fUserId, String mRemarkName,String mMsg,final Callback callback){
    // This local core shadows the static field; -2 tells the caller nobody is logged in, which is
    // separate from the SDK failure code -1.
    YWIMCore imCore = getIMCore();
    if (imCore == null) {
      callback.invoke(-2);
      return;
    }
    IYWContactService contactService = imCore.getContactService();

    // The friend is looked up under this app's APP_KEY; progress is only logged, and the caller
    // sees 0 or -1.
    contactService.addContact(fUserId,APP_KEY, mRemarkName, mMsg,new IWxCallback() {
      @Override
      public void onSuccess(Object... result) {
        Log.d("==IMChat==", "===onSuccess===="+result.toString());
        callback.invoke(0);
      }

      @Override
      public void onProgress(int progress) {
        Log.d("==IMChat88==", "====progress==="+progress);
      }

      @Override
      public void onError(int code, String info) {
        //添加失败
        Log.d("=IMChat=", code+"==addonError==="+ info);
        callback.invoke(-1);
      }
    });
  }

  /**
   * 获取好友列表
   */
  public void getFriends(final Callback callback) {
    YWIMCore imCore = getIMCore();
    if (imCore == null) {
      callback.invoke(-2);
      return;
    }
    final IYWContactService contactService = imCore.getContactService();
    // The sync callback reads the contact cache instead of its own arguments, so the sync must
    // finish first for the cache to be current.
    IWxCallback iWxCallback = new IWxCallback() {
      @Override
      public void onSuccess(Object... objects) {
        List<IYWDBContact> contacts = contactService.getContactsFromCache();
        // An empty list reports two empty arrays; -1 is left for a sync error.
        if(contacts != null){
          WritableNativeArray friends = new WritableNativeArray();
          WritableNativeArray blackList = new WritableNativeArray();

          for(IYWDBContact contact : contacts){
            WritableNativeMap obj = new WritableNativeMap();
            obj.putString("userid",contact.getUserId());
            obj.putString("avatar",contact.getAvatarPath());
            obj.putString("showname",contact.getShowName());
            // Each contact is checked against the blacklist one by one and lands in exactly one of
            // the two arrays.
            boolean isBlackcontact = contactService.isBlackContact(contact.getUserId(),APP_KEY);
            if(isBlackcontact){
              blackList.pushMap(obj);
            }else{
              friends.pushMap(obj);
            }
          }
          callback.invoke(friends,blackList);

        }else{
          Log.i("==","null======");
          callback.invoke(-1);
        }
      }

      @Override
      public void onProgress(int progress) {

      }

      @Override
      public void onError(int code, String info) {
        Log.i("@@","err==="+info);
        callback.invoke(-1);
      }
    };
    // The sync is asynchronous, so the callback is invoked later from the SDK's callback and not
    // before this method returns.
    contactService.syncContacts(iWxCallback);
  }


  public void delFriend(String mUserId, final Callback callback, final Context context) {
      YWIMCore imCore = getIMCore();
      if (imCore == null) {
        callback.invoke(-2);
        return;
      }
      IYWContactService contactService = imCore.getContactService();
    // Each outcome shows a toast through the caller's context and then reports 0 or -1.
    contactService.delContact(mUserId, APP_KEY, new IWxCallback() {

              @Override
              public void onSuccess(Object... args) {

                  //删除好友成功
                IMNotificationUtils.showToast("删除好友成功",context);
                callback.invoke(0);
              }

              @Override
              public void onError(int errCode, String description) {
                  //删除好友失败
                IMNotificationUtils.showToast("删除好友失败",context);
                callback.invoke(-1);
              }

              @Override
              public void onProgress(int progress) {
              }
      });

  }

  public void doChangeRemark(String muserId,String name,final Callback callback){
    YWIMCore imCore = getIMCore();
    if (imCore == null) {
      callback.invoke(-2);
      return;
    }
    IYWContactService contactService = imCore.getContactService();
    // On success IMHelper.refreshFriends is called, so its friend data picks up the new remark
    // name; the toasts use the application context, so this method needs no context argument.
    contactService.chgContactRemark(muserId, APP_KEY, name, new IWxCallback() {
      @Override
      public void onSuccess(Object... objects) {
        IMNotificationUtils.showToast("修改备注成功", AppApplication.appContext.getApplicationContext());
        IMHelper.getInstance().refreshFriends();
        callback.invoke(0);
      }

      @Override
      public void onError(int code, String info) {
        IMNotificationUtils.showToast("修改备注失败", AppApplication.appContext.getApplicationContext());
        callback.invoke(-1);
      }

      @Override
      public void onProgress(int progress) {

      }
    });
  }

    /**
     * 拉入黑名单
     */
    public void removeInBlack(String userid, final Callback callback) {
      YWIMCore imCore = getIMCore();
      if (imCore == null) {
        callback.invoke(-2);
        return;
      }
      IYWContactService contactService = imCore.getContactService();
      // Adds userid to the blacklist under APP_KEY and reports 1 on success, not 0 as the add,
      // delete and remark methods do.
      contactService.addBlackContact(userid, APP_KEY,
          new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
              callback.invoke(1);
            }

            @Override
            public void onError(int code, String info) {
              callback.invoke(-1);
            }

            @Override
            public void onProgress(int progress) {

            }
          });
    }

    /**
     * 拉出黑名单
     */
    public void removeOutBlack(String userid, final Callback callback) {
      YWIMCore imCore = getIMCore();
      if (imCore == null) {
        callback.invoke(-2);
        return;
      }
      IYWContactService contactService = imCore.getContactService();
      // Takes userid off the blacklist under APP_KEY and reports 1 on success or -1 on error.
      contactService.removeBlackContact(userid, APP_KEY,
          new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
              callback.invoke(1);
            }

            @Override
            public void onError(int code, String info) {
              callback.invoke(-1);
            }

            @Override
            public void onProgress(int progress) {

            }
          });
    }





}
