/*
 * Stand-in for Umeng share (a share service, not rebuilt). A share goes through when the platform's
 * app is installed (the content is logged under "UMShare" as handed over) and fails otherwise, or
 * when there is neither text nor image; the listener hears the outcome. The share board (open)
 * stands for the user picking the first listed platform whose app is installed (else the first).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private SHARE_MEDIA[] displayList = {};
	private UMShareListener[] listeners = {};
	private String text;
	private String title;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		return setListenerList(listener);
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... list) {
		listeners = list;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public void open() {
		for (SHARE_MEDIA candidate : displayList) {
			if (installed(candidate)) {
				platform = candidate;
				break;
			}
		}
		if (platform == null && displayList.length > 0) {
			platform = displayList[0];
		}
		share();
	}

	public void share() {
		Throwable error = platform == null ? new IllegalStateException("no platform")
				: !installed(platform) ? new IllegalStateException(platform.app + " is not installed")
				: text == null && media == null ? new IllegalArgumentException("nothing to share") : null;
		if (error == null) {
			Log.i("UMShare", platform + ": " + title + " | " + text + " | " + targetUrl + " | " + media);
		}
		// Listeners only ever hear onResult or onError; onCancel, which Umeng calls when the user
		// backs out, is never called, as open shows no board to cancel.
		for (UMShareListener listener : listeners) {
			if (error == null) {
				listener.onResult(platform);
			} else {
				listener.onError(platform, error);
			}
		}
	}

	private boolean installed(SHARE_MEDIA media) {
		try {
			activity.getPackageManager().getPackageInfo(media.app, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
