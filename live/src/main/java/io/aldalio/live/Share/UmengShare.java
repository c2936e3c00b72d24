/*
 * Shares content to QQ, Qzone, WeChat chat or WeChat timeline through the Umeng ShareAction API,
 * or opens a board listing those four when the type matches none of them. displayShare stores the
 * activity, type, text, url and image in fields and posts DISPLAY_SHARE to a main-looper handler.
 * The handler runs share(), which picks a platform method, and each of those passes its
 * ShareAction through setShareAction to attach the stored content. mUMShareListener reports the
 * outcome with a toast. One instance, created on the first getShareInstance call, is reused, so
 * every call overwrites the fields of the previous one.
 */
package io.aldalio.live.Share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import io.aldalio.live.R;

import java.util.HashMap;

public final class UmengShare {
  public static UmengShare share;

  private String shareType;
  private String shareContent;
  private int shareImage;
  private String shareUrl;
  private String ImageUrl;
  //分享面板
  private final int DISPLAY_SHARE = 101;

  //分享数据
  private final String KEY_TITLE = "title";
  private final String KEY_TEXT = "text";
  private final String KEY_TARGETURL = "target_url";
  private final String KEY_IMAGE = "image";
  //分享渠道类别
  private final String QQ = "QQ";
  private final String Qzone = "Qzone";
  private final String WechatSession = "WechatSession";
  private final String WechatTimeline = "WechatTimeline";
  private HashMap<String, String> mMap;
  private Activity mActivity;

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static UmengShare getShareInstance(){
    if (share == null){
      share = new UmengShare();
      return share;
    }else {
      return share;
    }
  }

  /**
   * Handler
   */
  private Handler handler = new Handler(Looper.getMainLooper()){
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what){
        case DISPLAY_SHARE:
          share();
          break;
        default:
          break;
      }
    }
  };

  /**
   * 展示分享效果
   * @param type
   * @param content
   * @param image
   * @param url
   */
  public void displayShare(Activity mActivity, String type, String content, String url, String image) {

    this.mActivity = mActivity;
    shareType = type;
    shareContent = content;
    // The bundled icon is always stored as the fallback image; setShareAction uses it only when
    // the image argument is an empty string.
    shareImage = R.mipmap.icon;
    shareUrl = url;
    ImageUrl = image;
    // Fields must be set before this post, because share() reads them when the message is handled.
    handler.sendEmptyMessage(DISPLAY_SHARE);
  }

  private void share() {
    // Calling equals on the constant keeps a null shareType from throwing; null or unknown types
    // reach the board branch below.
    if (QQ.equals(shareType)) {
      ShareQQ();
    } else if(Qzone.equals(shareType)) {
      ShareQzone();
    } else if(WechatSession.equals(shareType)) {
      ShareWeixin();
    } else if(WechatTimeline.equals(shareType)) {
      ShareWeixinCircle();
    } else {
      // This is the private no-argument overload, which opens the platform board, not the public
      // method that stores arguments.
      displayShare();
    }
  }


  /**
   * 分享面板
   */
  private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {
    @Override
    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
      Log.i("UmengShare", "share_media = " + share_media);
      if (share_media != null) {
        if(share_media.equals(SHARE_MEDIA.SINA)) {
        }
      }
    }
  };

  private void displayShare() {

    // The board shows exactly these four platforms, and the chosen one is shared with the content
    // attached below.
    ShareAction mShareAction = new ShareAction(mActivity).setDisplayList(
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
            .setListenerList(mUMShareListener);
    setShareAction(mShareAction).open();
  }

  /**
   * Shares straight to QQ without a board; the three methods below differ only in the SHARE_MEDIA
   * value.
   */
  private void ShareQQ() {
    ShareAction mShareAction = new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QQ)
            .setCallback(mUMShareListener);
    setShareAction(mShareAction).share();
  }

  private void ShareQzone() {
    ShareAction mShareAction = new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE)
            .setCallback(mUMShareListener);
    setShareAction(mShareAction).share();
  }

  private void ShareWeixin() {
    ShareAction mShareAction = new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN)
            .setCallback(mUMShareListener);
    setShareAction(mShareAction).share();
  }

  private void ShareWeixinCircle() {
    ShareAction mShareAction = new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            .setCallback(mUMShareListener);
    setShareAction(mShareAction).share();
  }

  /**
   * 回调接口
   */
  private UMShareListener mUMShareListener = new UMShareListener() {
    @Override
    public void onResult(SHARE_MEDIA platform) {
      Toast.makeText(mActivity, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
      Toast.makeText(mActivity, "分享失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
    }
  };

  /**
   * Attaches the stored fields to the action and returns it so callers can chain share() or
   * open(). The content is used as both text and title. Example: content "hi", url "u", image ""
   * gives text and title "hi", target "u", and the icon bitmap as media.
   */
  private ShareAction setShareAction(ShareAction mShareAction) {
    if (shareContent != null) {
      mShareAction.withText(shareContent);
      mShareAction.withTitle(shareContent);
    }
    if (shareUrl != null) {
      mShareAction.withTargetUrl(shareUrl);
    }
// ImageUrl must be non-null; an empty string selects the bundled resource, anything else is passed
// to UMImage as a remote image address.
if (ImageUrl.equals("")){

  if (shareImage != 0) {
    UMImage umImage = new UMImage(
            mActivity,
            BitmapFactory.decodeResource(mActivity.getResources(), shareImage));
    mShareAction.withMedia(umImage);
  }

}else {

  UMImage umImage = new UMImage(mActivity, ImageUrl);
  mShareAction.withMedia(umImage);


}
    return mShareAction;
  }
}
