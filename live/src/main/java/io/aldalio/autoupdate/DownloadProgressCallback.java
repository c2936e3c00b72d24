/*
 * Single-method interface, so a lambda can serve as the listener.
 */
package io.aldalio.autoupdate;

/**
 * Told after each chunk of a JS code download.
 */
public interface DownloadProgressCallback {
    void call(DownloadProgress progress);
}
