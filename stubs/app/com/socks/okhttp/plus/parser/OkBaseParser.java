/*
 * STAND-IN for OkHttpPlus (a small okhttp3 wrapper served by no registry), written from the app's callers:
 * the parser base that turns an okhttp3 Response into a result.
 */
package com.socks.okhttp.plus.parser;

import java.io.IOException;

import okhttp3.Response;

public abstract class OkBaseParser<T> {

    protected int code;

    protected abstract T parse(Response response) throws IOException;

    public T parseResponse(Response response) throws IOException {
        code = response.code();
        return parse(response);
    }

    public int getCode() {
        return code;
    }
}
