/*
 * Supplies the settings UpdaterActivity asks for: the one package of app modules, the address of
 * update.json under Constant.DNS, no extra request headers, and a progress callback that only logs
 * the bytes received against the total.
 */
package io.aldalio.live;

import android.util.Log;

import com.facebook.react.ReactPackage;

import io.aldalio.autoupdate.DownloadProgress;
import io.aldalio.autoupdate.DownloadProgressCallback;
import io.aldalio.autoupdate.UpdaterActivity;

import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

/**
 * The React Native entry: it checks the app's service for newer JavaScript code at start.
 */
public class MainActivity extends UpdaterActivity {
	private static final String TAG = "MainActivity";

	@Override
	protected List<ReactPackage> getPackages() {
		return Collections.<ReactPackage>singletonList(new AppReactPackage());
	}

	@Override
	protected String getUpdateMetadataUrl() {
		// Constant.DNS is joined as it is, so it must end with a slash for the address to come out
		// as .../rn/update.json.
		return Constant.DNS + "rn/update.json";
	}

	@Override
	protected Headers getHeaders() {
		return null;
	}

	@Override
	protected DownloadProgressCallback getDownloadProgressCallback() {
		return new DownloadProgressCallback() {
			@Override
			public void call(DownloadProgress progress) {
				Log.d(TAG, "JS code download: " + progress.getReceivedBytes() + "/" + progress.getTotalBytes());
			}
		};
	}
}
