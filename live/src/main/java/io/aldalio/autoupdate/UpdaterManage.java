/*
 * Keeps one process-wide updater that decides which React Native bundle to load and fetches newer
 * ones. init stores the Context and must come before getInstance; the setters then supply the
 * metadata URL, headers and progress callback before checkForUpdates. The check fetches JSON
 * metadata asynchronously, and shouldDownloadUpdate compares it with the stored code version and
 * the app versionName. doUpdate then streams the package into a scratch folder, installs it under
 * the JSCode directory and records the new version in SharedPreferences. getLatestJSCodeLocation
 * reads that stored version to return the installed bundle path, or null.
 */
package io.aldalio.autoupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Auto update driver for react native which hosted code push service in your own server.
 * RN 代码更新管理器 只管理代码，业务交互参见 {@link UpdaterModule}
 *
 */

public class UpdaterManage {

    /**
     * Created eagerly but usable only after init sets context, since getInstance and every file
     * and preference helper depend on it.
     */
    private static final UpdaterManage ourInstance = new UpdaterManage();
    private Headers headers;
    private Context context;
    private OkHttpClient okHttpClient;
    private String updateMetadataUrl;
    private String metadataAssetName;
    private DownloadProgressCallback progressCallback;
    public final String RNAU_SHARED_PREFERENCES = "ReactNative_AutoUpdater";
    /**
     * Key under which the version of the installed code is kept; getLocalVersion and
     * setLocalVersion read and write it.
     */
    public final String RNAU_STORED_VERSION = "ReactNative_StoredVersion";
    private final String RNAU_LAST_UPDATE_TIMESTAMP = "ReactNative_AutoUpdater_LastUpdate_Timestamp";
    /**
     * Name the installed bundle has inside JSCode, both for single-file downloads moved there and
     * for the file getJsCodeFile checks.
     */
    private final String RNAU_STORED_JS_FILENAME = "main.android.jsbundle";
    private final String RNAU_STORED_JS_FOLDER = "JSCode";
    private final String CODE_PUSH_FOLDER_PREFIX = "JSCodeTMP";
    /**
     * 256 KiB, used both as the read chunk size and as the output buffer size.
     */
    private final int DOWNLOAD_BUFFER_SIZE = 1024 * 256;
    /**
     * Taken once when the singleton is built, so the download and unzip names below stay the same
     * for every update in one process.
     */
    private final long currentTimeMillis = System.currentTimeMillis();
    private final String DOWNLOAD_FILE_NAME = currentTimeMillis + ".zip";
    private final String UNZIPPED_FOLDER_NAME = currentTimeMillis + "unzipped";

    private UpdaterManage() {
    }

    public static void init(Context ctx) {
        ourInstance.context = ctx;
    }

    public static UpdaterManage getInstance() {
        if (ourInstance.context == null) {
            throw new IllegalStateException("must call init before getInstance()");
        }
        return ourInstance;
    }

    public enum Frequency {
        /**
         * 每次发布新版本都提示
         */
        EACH_TIME,
        /**
         * 每天提示
         */
        DAILY,
        /**
         * 每周提示
         */
        WEEKLY
    }



    public UpdaterManage setDownloadProgressCallback(DownloadProgressCallback downloadProgressCallback) {
        this.progressCallback = downloadProgressCallback;
        return this;
    }

    public UpdaterManage setUpdateMetadataUrl(String updateMetadataUrl) {
        this.updateMetadataUrl = updateMetadataUrl;
        return this;
    }

    public UpdaterManage setMetadataAssetName(String metadataAssetName) {
        this.metadataAssetName = metadataAssetName;
        return this;
    }

    public UpdaterManage setHeaders(Headers headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Returns at once when Utils.checkNetAvailable reports no network; otherwise the whole check
     * runs on OkHttp's background threads.
     */
    public void checkForUpdates() {
        boolean isOnline = Utils.checkNetAvailable(context);
        if (!isOnline) {
            return;
        }
        fetchMetadata(updateMetadataUrl);
    }


    private void fetchMetadata(String url) {
        //1. Create Request
        Request.Builder builder = new Request.Builder().url(url);
        // The configured headers replace any on the builder; with none set the request is sent
        // without extra headers.
        if (headers != null)
            builder.headers(headers);
        OkHttpClient client = createClient();
        Call c = client.newCall(builder.build());

        //2. Enqueue
        c.enqueue(new Callback() {

            // Failures are only logged; no retry is scheduled.
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            // Runs on an OkHttp worker thread, so verifyMetadata and any download it starts never
            // block the caller. A non-2xx status closes the body to free the connection, and an
            // empty body ends the check.
            @Override public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    return;
                }
                String payload = response.body().string();
                if(TextUtils.isEmpty(payload))  return;
                verifyMetadata(payload);
            }
        });

    }


    /**
     * Returns a path only when the stored version parses, compareMinor against the app versionName
     * gives 0, compareRevise shows it above the app version, and the bundle file exists; every
     * other case returns null.
     */
    @Nullable
    public String getLatestJSCodeLocation() {
        File file;
        String currentVersionStr = getLocalVersion();
        if (!TextUtils.isEmpty(currentVersionStr)) {
            Version currentVersion;
            try {
                currentVersion = new Version(currentVersionStr);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // An unparseable stored version gives null without touching preferences.
                return null;
            }
            try {
                Version containerVersion = new Version(getContainerVersion());
                if (currentVersion.compareMinor(containerVersion) == 0) {
                    //Update is from a compatible native version
                    file = getJsCodeFile();
                    if (currentVersion.compareRevise(containerVersion) > 0 && file.exists()) {
                        return file.getAbsolutePath();
                    } else
                        setLocalVersion(currentVersionStr);
                }
            } catch (Exception e) {
                // Any exception, for instance from parsing getContainerVersion's result, falls
                // through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * version and min_app_version are required: a missing key throws JSONException, caught below,
     * so the check ends quietly. android_url, android_size and encrypt are read only once an
     * update is wanted.
     */
    private void verifyMetadata(String metadata) {
        if(TextUtils.isEmpty(metadata)) return;
        try {
            JSONObject metaJSNObject = new JSONObject(metadata);
            String version = metaJSNObject.getString("version");
            String minAppVersion = metaJSNObject.getString("min_app_version");
            if (shouldDownloadUpdate(version, minAppVersion)) {
                String downloadURL = metaJSNObject.getString("android_url");
                long fileSize = metaJSNObject.getLong("android_size");
                boolean encrypt = metaJSNObject.getBoolean("encrypt");
                doUpdate(downloadURL, fileSize, encrypt, version);
            } else {
                System.out.println("Already Up to Date");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * totalBytes must equal the number of bytes received, and version is stored only after the new
     * code is installed.
     */
    private void doUpdate(String downloadURL, final long totalBytes, final boolean encrypt, final String version) {
        //1. Create Request
        Request.Builder builder = new Request.Builder().url(downloadURL);
        if (headers != null)
            builder.headers(headers);
        OkHttpClient client = createClient();
        Call c = client.newCall(builder.build());
        //2. Enqueue
        c.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // Encrypted packages are not handled here: the body is closed and nothing is
                // written or recorded.
                if (!response.isSuccessful() || encrypt) {
                    response.body().close();
                    return;
                }
                String newUpdateFolderPath = getBasePath();
                BufferedInputStream bin = null;
                FileOutputStream fos = null;
                BufferedOutputStream bout = null;
                boolean isZip = false;
                File downloadFile = null;
                try {
                    bin = new BufferedInputStream(response.body().byteStream());
                    // Any earlier file with the same name is deleted so the stream starts a fresh
                    // file.
                    String downloadFilePath = getDownloadFilePath();
                    downloadFile = new File(downloadFilePath);
                    downloadFile.delete();

                    fos = new FileOutputStream(downloadFile);
                    bout = new BufferedOutputStream(fos, DOWNLOAD_BUFFER_SIZE);
                    byte[] data = new byte[DOWNLOAD_BUFFER_SIZE];
                    byte[] header = new byte[4];
                    long numBytesRead = 0;
                    int readBytes;
                    while ((readBytes = bin.read(data, 0, DOWNLOAD_BUFFER_SIZE)) >= 0) {
                        // Copies the first four bytes of the stream into header, even across
                        // reads. For example, reads of 2 and then 3 bytes fill header[0..1] from
                        // the first chunk and header[2..3] from the second, stopping at the third
                        // byte of that chunk.
                        if (numBytesRead < 4) {
                            for (int index = 0; index < readBytes; index++) {
                                if (numBytesRead + index >= 4) {
                                    break;
                                }
                                header[(int) numBytesRead + index] = data[index];
                            }
                        }
                        numBytesRead += readBytes;
                        bout.write(data, 0, readBytes);
                        // Called after every chunk with the running total, so progressCallback
                        // must be set before any update is downloaded.
                        progressCallback.call(new DownloadProgress(totalBytes, numBytesRead));
                    }
                    // A size mismatch throws after the finally block closes the streams, so
                    // nothing is installed and no version is recorded.
                    if (totalBytes != numBytesRead) {
                        throw(new IOException("Received " + numBytesRead + " bytes, expected " + totalBytes));
                    }
                    // ByteBuffer reads the four header bytes big-endian; matching the zip
                    // signature selects unzipping, and anything else is treated as a single bundle
                    // file.
                    int magicNumber = ByteBuffer.wrap(header).getInt();
                    isZip = (magicNumber == 0x504b0304);
                } finally {
                    try {
                        if (bout != null)
                            bout.close();
                        if (fos != null)
                            fos.close();
                        if (bin != null)
                            bin.close();
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The installed code is replaced only once the new code has fully arrived.
                if (FileUtils.fileAtPathExists(newUpdateFolderPath)) {
                    // The whole JSCode directory is cleared, so no file from an earlier update
                    // survives next to the new content.
                    FileUtils.deleteDirectoryAtPath(newUpdateFolderPath);
                }
                if (isZip) {
                    //If file is a zip file, first we unzip it and then move the contents to the required destination.
                    String unzippedFolderPath = getUnzippedFolderPath();
                    // The zip is extracted into a scratch folder under JSCodeTMP, its contents are
                    // copied into JSCode, and both the archive and the scratch folder are then
                    // removed.
                    FileUtils.unzipFile(downloadFile, unzippedFolderPath);
                    FileUtils.deleteFileOrFolderSilently(downloadFile);
                    FileUtils.copyDirectoryContents(unzippedFolderPath, newUpdateFolderPath);
                    FileUtils.deleteFileAtPathSilently(unzippedFolderPath);
                } else {
                    // A non-zip download is moved into JSCode under the bundle name that
                    // getJsCodeFile looks for.
                    FileUtils.moveFile(downloadFile, newUpdateFolderPath, RNAU_STORED_JS_FILENAME);
                }
                // Recording the version last means getLatestJSCodeLocation sees it only once the
                // files are in place.
                setLocalVersion(version);

            }
        });
    }

    /**
     * With no stored code, the update qualifies when compareMinor against the app version gives 0.
     * Otherwise it must also be above the stored code by compareRevise. In both cases the app
     * version must not be below min_app_version by compareRevise. An unparseable version string
     * throws, and verifyMetadata catches that and does no update.
     */
    private boolean shouldDownloadUpdate(String pkgVersion, String minAppVersion) {
        boolean ret = false;
        String currentVersionStr = getLocalVersion();
        Version updateVersion = new Version(pkgVersion);
        Version currentContainerVersion = new Version(getContainerVersion());

        if (TextUtils.isEmpty(currentVersionStr) && (updateVersion.compareMinor(currentContainerVersion) == 0)) {
            ret = true;
        } else {
            Version currentCodeVersion = new Version(currentVersionStr);
            if (currentCodeVersion.compareRevise(updateVersion) < 0) {
                if (updateVersion.compareMinor(currentContainerVersion) == 0)
                    ret = true;
            }
        }
        Version minReqdContainerVersion = new Version(minAppVersion);
        return ret && (currentContainerVersion.compareRevise(minReqdContainerVersion) >= 0);
    }



    /**
     * Returns the installed app's versionName, or null if the package lookup fails.
     */
    private String getContainerVersion() {
        String version = null;
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    @Nullable
    public String getLocalVersion() {
        return getSP().getString(RNAU_STORED_VERSION, null);
    }

    /**
     * apply writes to disk asynchronously, but getLocalVersion in this process sees the new value
     * at once.
     */
    private void setLocalVersion(String version) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(RNAU_STORED_VERSION, version);
        editor.putLong(RNAU_LAST_UPDATE_TIMESTAMP, new Date().getTime());
        editor.apply();
    }

    /**
     * Holds the installed bundle and is the folder that doUpdate clears and refills.
     */
    public String getBasePath() {
        File file = context.getDir(RNAU_STORED_JS_FOLDER, Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Scratch directory for the download file and unzip folder, kept apart from JSCode so a
     * partial download never sits where the installed bundle is read.
     */
    public String getUpdateBasePath() {
        File tmpDir = context.getDir(CODE_PUSH_FOLDER_PREFIX, Context.MODE_PRIVATE);
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir.getAbsolutePath();
    }

    public File getJsCodeFile() {
        return new File(getBasePath(), RNAU_STORED_JS_FILENAME);
    }

    public String getUnzippedFolderPath() {
        return Utils.appendPathComponent(getUpdateBasePath(), UNZIPPED_FOLDER_NAME);
    }

    public String getDownloadFilePath() {
        return Utils.appendPathComponent(getUpdateBasePath(), DOWNLOAD_FILE_NAME);
    }


    /**
     * Built on first use and then reused for both metadata and package requests, with a 30-second
     * connect timeout.
     */
    private OkHttpClient createClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    private SharedPreferences getSP() {
        return context.getSharedPreferences(RNAU_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getSP().edit();
    }

    public enum Type {
        MAJOR, MINOR, PATCH
    }


}
