/*
 * STAND-IN for OkHttpPlus (see OkHttpProxy): the progress of an upload or a download.
 */
package com.socks.okhttp.plus.Model;

public class Progress {

    private final long currentBytes;
    private final long totalBytes;
    private final boolean finish;

    public Progress(long currentBytes, long totalBytes, boolean finish) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.finish = finish;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public boolean isFinish() {
        return finish;
    }
}
