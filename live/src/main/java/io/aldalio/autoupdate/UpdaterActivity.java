/*
 * Picks the JavaScript bundle for a React Native activity from the updater and starts an update
 * check whenever the activity is created. Subclasses supply the metadata URL, request headers and
 * download progress callback used by that check.
 */
package io.aldalio.autoupdate;

import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;

import javax.annotation.Nullable;

import okhttp3.Headers;

public abstract class UpdaterActivity extends ReactActivity{

    private final String TAG = UpdaterActivity.class.getSimpleName();
    private UpdaterManage updater;

    // 子类需要实现的方法
    protected abstract String getUpdateMetadataUrl();

    protected abstract Headers getHeaders();

    protected abstract DownloadProgressCallback getDownloadProgressCallback();

    @Override
    @Nullable
    protected String getJSBundleFile() {
        // Returns the installed bundle path, or null when getLatestJSCodeLocation finds no usable
        // update.
        updater = UpdaterManage.getInstance();
        String jsCodePath = updater.getLatestJSCodeLocation();
        Log.d(TAG, "getJSBundleFile:" +jsCodePath);
        return jsCodePath;
    }

    /**
     * init must run before any getInstance call, including the one in getJSBundleFile, which would
     * otherwise throw IllegalStateException; the setters must run before checkForUpdates because
     * the check reads them.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        UpdaterManage.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        beforeAutoUpdater();
        updater = UpdaterManage.getInstance();
        updater.setUpdateMetadataUrl(getUpdateMetadataUrl())
                .setHeaders(getHeaders())
                .setDownloadProgressCallback(getDownloadProgressCallback())
                .checkForUpdates();
    }

    /**
     * Empty hook run after super.onCreate and before the update check is configured.
     */
    protected void beforeAutoUpdater(){}
}
