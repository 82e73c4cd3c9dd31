/*
 * STAND-IN for OkHttpPlus, a small wrapper over okhttp3 that no registry serves, written from the app's callers
 * (network.HttpManager, base.ZjmApplication). One shared OkHttpClient; GET, POST (a JSON body), multipart upload,
 * download and cancel by tag. Callbacks report on the main thread (callback.OkCallback, listener.*).
 */
package com.socks.okhttp.plus;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.socks.okhttp.plus.Model.Progress;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.listener.DownloadListener;
import com.socks.okhttp.plus.listener.UploadListener;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class OkHttpProxy {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getInstance() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    public static synchronized void setInstance(OkHttpClient client) {
        sClient = client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static UploadBuilder upload() {
        return new UploadBuilder();
    }

    public static Call download(String url, DownloadListener listener) {
        listener.onUIStart();
        Call call = getInstance().newCall(new Request.Builder().url(url).build());
        call.enqueue(listener);
        return call;
    }

    /** Cancels every queued or running call tagged with tag; their callbacks report nothing. */
    public static void cancel(Object tag) {
        for (Call call : getInstance().dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getInstance().dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Runs r on the main thread unless the call is cancelled by then. */
    public static void deliver(final Call call, final Runnable r) {
        if (call.isCanceled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!call.isCanceled()) {
                r.run();
            }
        });
    }

    private static Call enqueue(OkHttpClient client, Request request, Callback callback) {
        if (callback instanceof OkCallback) {
            ((OkCallback<?>) callback).onStart();
        }
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    @SuppressWarnings("unchecked")
    static abstract class Builder<B extends Builder<B>> {
        String url;
        Object tag;
        final Map<String, Object> params = new LinkedHashMap<>();
        final Map<String, String> headers = new LinkedHashMap<>();

        public B url(String url) {
            this.url = url;
            return (B) this;
        }

        public B tag(Object tag) {
            this.tag = tag;
            return (B) this;
        }

        public B setParams(Map<String, ?> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return (B) this;
        }

        public B addHeader(String name, String value) {
            headers.put(name, value);
            return (B) this;
        }

        public B setheaders(Map<String, String> headers) {
            if (headers != null) {
                this.headers.putAll(headers);
            }
            return (B) this;
        }

        Request.Builder request() {
            Request.Builder b = new Request.Builder().url(url).tag(tag);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                b.addHeader(h.getKey(), h.getValue());
            }
            return b;
        }
    }

    public static class GetBuilder extends Builder<GetBuilder> {
        @Override
        Request.Builder request() {
            HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, Object> p : params.entrySet()) {
                u.addQueryParameter(p.getKey(), String.valueOf(p.getValue()));
            }
            url = u.build().toString();
            params.clear();
            return super.request().get();
        }

        public Response execute() throws IOException {
            return getInstance().newCall(request().build()).execute();
        }

        public Call enqueue(Callback callback) {
            return OkHttpProxy.enqueue(getInstance(), request().build(), callback);
        }
    }

    public static class PostBuilder extends Builder<PostBuilder> {
        public Call enqueue(Callback callback) {
            RequestBody body = RequestBody.create(JSON_TYPE, JSON.toJSONString(params));
            return OkHttpProxy.enqueue(getInstance(), request().post(body).build(), callback);
        }
    }

    public static class UploadBuilder extends Builder<UploadBuilder> {
        private Pair<String, File> file;
        private int writeTimeOut;

        public UploadBuilder file(Pair<String, File> file) {
            this.file = file;
            return this;
        }

        public UploadBuilder setWriteTimeOut(int seconds) {
            writeTimeOut = seconds;
            return this;
        }

        public Call start(final UploadListener<?> listener) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> p : params.entrySet()) {
                multipart.addFormDataPart(p.getKey(), String.valueOf(p.getValue()));
            }
            String mime = URLConnection.getFileNameMap().getContentTypeFor(file.second.getName());
            multipart.addFormDataPart(file.first, file.second.getName(),
                    RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), file.second));
            final Call[] call = new Call[1];
            final RequestBody body = multipart.build();
            RequestBody counted = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    final long total = contentLength();
                    BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                        long written;

                        @Override
                        public void write(Buffer source, long count) throws IOException {
                            super.write(source, count);
                            written += count;
                            final Progress progress = new Progress(written, total, written == total);
                            deliver(call[0], () -> listener.onUIProgress(progress));
                        }
                    });
                    body.writeTo(counting);
                    counting.flush();
                }
            };
            OkHttpClient client = getInstance();
            if (writeTimeOut > 0) {
                client = client.newBuilder().writeTimeout(writeTimeOut, TimeUnit.SECONDS).build();
            }
            listener.onUIStart();
            call[0] = client.newCall(request().post(counted).build());
            call[0].enqueue(listener);
            return call[0];
        }
    }
}
