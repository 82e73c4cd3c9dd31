/*
 * STAND-IN for OkHttpPlus (see OkHttpProxy): a callback that parses the reply and reports on the main thread.
 * onStart runs on the caller's thread before the call is queued. A reply that is not 2xx or doesn't parse is a
 * failure. A call cancelled by its tag reports nothing.
 */
package com.socks.okhttp.plus.callback;

import com.socks.okhttp.plus.parser.OkBaseParser;

import java.io.IOException;

import static com.socks.okhttp.plus.OkHttpProxy.deliver;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class OkCallback<T> implements Callback {

    private final OkBaseParser<T> mParser;

    public OkCallback(OkBaseParser<T> parser) {
        if (parser == null) {
            throw new IllegalArgumentException("OkBaseParser can't be null");
        }
        mParser = parser;
    }

    public void onStart() {
    }

    public abstract void onSuccess(int code, T t);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, final IOException e) {
        deliver(call, () -> onFailure((Throwable) e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            final T t = mParser.parseResponse(response);
            final int code = mParser.getCode();
            if (response.isSuccessful() && t != null) {
                deliver(call, () -> onSuccess(code, t));
            } else {
                final IOException e = new IOException(response.isSuccessful() ? "parse error" : "HTTP " + code);
                deliver(call, () -> onFailure((Throwable) e));
            }
        } catch (final Exception e) {
            deliver(call, () -> onFailure((Throwable) e));
        } finally {
            response.close();
        }
    }
}
