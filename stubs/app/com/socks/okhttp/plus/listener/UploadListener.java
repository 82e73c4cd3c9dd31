/*
 * STAND-IN for OkHttpPlus (see OkHttpProxy): the callback of an upload. onUIStart, onUIProgress and onUIFinish run
 * on the main thread, then onSuccess (the parsed reply) or onFailure, as OkCallback does.
 */
package com.socks.okhttp.plus.listener;

import com.socks.okhttp.plus.Model.Progress;
import com.socks.okhttp.plus.parser.OkBaseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static com.socks.okhttp.plus.OkHttpProxy.deliver;

public abstract class UploadListener<T> implements Callback {

    private final OkBaseParser<T> mParser;

    public UploadListener(OkBaseParser<T> parser) {
        if (parser == null) {
            throw new IllegalArgumentException("OkBaseParser can't be null");
        }
        mParser = parser;
    }

    public abstract void onSuccess(int code, T t);

    public abstract void onFailure(Throwable e);

    /**
     * This class never calls onUIProgress; OkHttpPlus reports upload progress while the request
     * body is written.
     */
    public abstract void onUIProgress(Progress progress);

    public void onUIStart() {
    }

    public void onUIFinish() {
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        deliver(call, () -> {
            onUIFinish();
            onFailure((Throwable) e);
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            final T t = mParser.parseResponse(response);
            final int code = mParser.getCode();
            final boolean ok = response.isSuccessful() && t != null;
            final IOException e = new IOException(response.isSuccessful() ? "parse error" : "HTTP " + code);
            deliver(call, () -> {
                onUIFinish();
                if (ok) {
                    onSuccess(code, t);
                } else {
                    onFailure((Throwable) e);
                }
            });
        } catch (final Exception e) {
            deliver(call, () -> {
                onUIFinish();
                onFailure((Throwable) e);
            });
        } finally {
            response.close();
        }
    }
}
