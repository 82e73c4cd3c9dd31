/*
 * STAND-IN for OkHttpPlus (see OkHttpProxy): the callback of a download. A 2xx body is saved as
 * destFileDir/destFileName; the results come on the main thread.
 */
package com.socks.okhttp.plus.listener;

import com.socks.okhttp.plus.Model.Progress;
import com.socks.okhttp.plus.parser.OkFileParser;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static com.socks.okhttp.plus.OkHttpProxy.deliver;

public abstract class DownloadListener implements Callback {

    private final OkFileParser mParser;

    public DownloadListener(String destFileDir, String destFileName) {
        mParser = new OkFileParser(destFileDir, destFileName);
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);

    public void onUIStart() {
    }

    public void onUIFinish() {
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        deliver(call, () -> {
            onUIFinish();
            onFailure((Exception) e);
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            final File file = mParser.parseResponse(response);
            deliver(call, () -> {
                // Progress comes once here, after the body is saved, with the file length for both
                // counts; OkHttpPlus reports it while the body is read.
                onUIProgress(new Progress(file.length(), file.length(), true));
                onUIFinish();
                onSuccess(file);
            });
        } catch (final Exception e) {
            deliver(call, () -> {
                onUIFinish();
                onFailure(e);
            });
        } finally {
            response.close();
        }
    }
}
