/*
 * Stand-in for Umeng update (an update service, not rebuilt). The service's latest release is
 * umeng/update.properties in the stub data folder. A check answers on the main thread from the
 * device's state: Timeout with no network, NoneWifi off Wi-Fi (update only; forceUpdate checks on
 * any network), else Yes when that release is newer than the app's versionName, No when not. The
 * listener hears the outcome; without one, Yes pops the update dialog when auto popup is on. The
 * dialog's update button hands the release's URL to the DownloadManager.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import stubserver.StubServer;

public class UmengUpdateAgent {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static volatile boolean autoPopup = true;
	private static volatile UmengUpdateListener updateListener;
	private static volatile UmengDialogButtonListener dialogListener;

	public static void setUpdateAutoPopup(boolean auto) {
		autoPopup = auto;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		check(context, true);
	}

	public static void forceUpdate(Context context) {
		check(context, false);
	}

	private static void check(final Context context, final boolean onlyWifi) {
		handler.post(() -> {
			NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			UpdateResponse response = null;
			int status;
			if (network == null || !network.isConnected()) {
				status = UpdateStatus.Timeout;
			} else if (onlyWifi && network.getType() != ConnectivityManager.TYPE_WIFI) {
				status = UpdateStatus.NoneWifi;
			} else {
				try {
					response = latest();
					String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
					status = newer(response.version, current) ? UpdateStatus.Yes : UpdateStatus.No;
				} catch (Exception e) {
					status = UpdateStatus.Timeout;
				}
			}
			if (updateListener != null) {
				updateListener.onUpdateReturned(status, response);
			} else if (autoPopup && status == UpdateStatus.Yes) {
				showUpdateDialog(context, response);
			}
		});
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.updateLog)
				.setPositiveButton("立即更新", (dialog, which) -> {
					((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
							.enqueue(new DownloadManager.Request(Uri.parse(response.path)));
					clicked(which);
				})
				.setNegativeButton("以后再说", (dialog, which) -> clicked(which)).show();
	}

	private static void clicked(int which) {
		if (dialogListener != null) {
			dialogListener.onClick(which);
		}
	}

	private static UpdateResponse latest() throws Exception {
		Properties release = new Properties();
		try (Reader in = Files.newBufferedReader(StubServer.data("umeng/update.properties"))) {
			release.load(in);
		}
		UpdateResponse response = new UpdateResponse();
		response.version = release.getProperty("version");
		response.updateLog = release.getProperty("update_log");
		response.path = release.getProperty("path");
		return response;
	}

	private static boolean newer(String latest, String current) {
		String[] a = latest.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
