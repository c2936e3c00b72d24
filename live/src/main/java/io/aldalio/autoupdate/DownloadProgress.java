/*
 * Immutable snapshot: both counts are fixed at construction, so each report needs a new object;
 * received over total gives the fraction done.
 */
package io.aldalio.autoupdate;

/**
 * How much of a JS code download has arrived.
 */
public class DownloadProgress {
    private final long totalBytes;
    private final long receivedBytes;

    public DownloadProgress(long totalBytes, long receivedBytes) {
        this.totalBytes = totalBytes;
        this.receivedBytes = receivedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }
}
