/*
 * Wraps the OkHttpProxy request builders behind one lazily created shared instance, so the API
 * classes can send GETs, POSTs, downloads and uploads with a single call. Every request except
 * download is tagged with the caller's Context. cancel passes that same Context back to
 * OkHttpProxy. get and getString block the calling thread and return null when the call fails,
 * while the getAsync and postAsync variants enqueue the request and report through an OkCallback
 * or a plain okhttp3 Callback. The upload methods check the file first and show a Toast instead of
 * sending when it is missing.
 */
package cn.torsalio.kindergarten.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.widget.Toast;

import com.socks.okhttp.plus.OkHttpProxy;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.listener.DownloadListener;
import com.socks.okhttp.plus.listener.UploadListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 请求管理类
 */
public class HttpManager {
    private OkHttpClient client;
    private static HttpManager instance;


    private HttpManager() {
        client = new OkHttpClient();
    }

    public static HttpManager getInstance() {
        if (null == instance) {
            instance = new HttpManager();
        }
        return instance;
    }

    public Response get(Context context,String url) {
        return instance.doGet(context, url);
    }

    private Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Runs the GET synchronously on the calling thread, tagged with context. An IOException is
     * printed and yields null, so callers must null-check the result.
     */
    private Response doGet(Context context, String url) {
        Response response = null;
        try {
            response = OkHttpProxy.get().url(url).tag(context).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public String getString(Context context,String url) {
        return instance.doGetString(context, url);
    }

    /**
     * Builds on doGet and reads the whole body as text. It returns null when doGet returned null
     * or reading the body threw. An OkHttp body can be read once, so the Response is spent after
     * this.
     */
    private String doGetString(Context context,String url) {
        String string = null;
        try {
            Response response = doGet(context, url);
            if (response != null) {
                string = response.body().string();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Each OkCallback overload and its okhttp3.Callback twin build the same request and differ
     * only in the callback type handed to enqueue; the same holds for the params and post pairs
     * below.
     */
    public void getAsync(Context context,String url, OkCallback callback) {
        OkHttpProxy.get().url(url).tag(context).enqueue(callback);
    }


    public void getAsync(Context context,String url, Callback callback) {
        OkHttpProxy.get().url(url).tag(context).enqueue(callback);
    }

    public void getAsync(Context context, String url, Map<String,Object> params, OkCallback callback) {
        OkHttpProxy.get().url(url).tag(context).setParams(params).enqueue(callback);
    }
    public void getAsync(Context context, String url, Map<String,Object> params, Callback callback) {
        OkHttpProxy.get().url(url).tag(context).setParams(params).enqueue(callback);
    }

    public void postAsync(Context context, String url, Map<String,Object> params, OkCallback callback) {
        // This overload and the next add a fixed header named header with value okhttp; the
        // overloads taking a headers map do not add it.
        OkHttpProxy.post().url(url).tag(context).setParams(params).addHeader("header", "okhttp").enqueue(callback);
    }

    public void postAsync(Context context, String url, Map<String,Object> params, Callback callback) {
        OkHttpProxy.post().url(url).tag(context).setParams(params).addHeader("header", "okhttp").enqueue(callback);
    }

    /**
     * post请求
     *
     * @param context
     * @param url
     * @param params
     * @param headers
     * @param callback
     */
    public void postAsync(Context context, String url, Map<String,Object> params, Map<String,Object> headers, OkCallback callback) {
        OkHttpProxy.post().url(url).tag(context).setParams(params).setheaders((Map) headers).enqueue(callback);
    }

    /**
     * post请求
     *
     * @param context
     * @param url
     * @param params
     * @param headers
     * @param callback
     */
    public void postAsync(Context context, String url, Map<String,Object> params, Map<String,String> headers, Callback callback) {
        OkHttpProxy.post().url(url).tag(context).setParams(params).setheaders(headers).enqueue(callback);
    }

    public static void download(String url, DownloadListener listener) {
        OkHttpProxy.download(url, listener);
    }

    /**
     * Sends the file as a part named file plus the params as fields, with 20 passed to
     * setWriteTimeOut. A missing file shows a short Toast and returns without calling the
     * listener, so the caller gets no callback in that case; Toast needs a thread with a Looper,
     * such as the main thread.
     */
    public void upload(Context context, String url, File file, Map<String, String> params, UploadListener listener) {
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }
        Pair<String, File> fileUp = new Pair<String, File>("file", file);
        OkHttpProxy.upload().url(url)
                .file(fileUp)
                .tag(context)
                .setParams(params)
                .setWriteTimeOut(20)
                .start(listener);
    }

    /**
     * Same check and file part as the upload above, but no form fields are sent besides the file.
     */
    public void upload(Context context, String url, File file,UploadListener listener) {
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }
        Pair<String, File> fileUp = new Pair<String, File>("file", file);
        OkHttpProxy.upload().url(url)
                .tag(context)
                .file(fileUp)
                .setWriteTimeOut(20)
                .start(listener);
    }


    /**
     * 上传文件（包含token和文件）
     *
     * @param context
     * @param url      地址
     * @param file     文件
     * @param params   键值对集合
     * @param token    token值
     * @param listener 回调
     */
    public void upload(Context context, String url, File file, Map<String, String> params, String token, UploadListener listener) {
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }
        // The token is written into the caller's own params map, so that map still holds it after
        // this returns.
        params.put("token", token);
        Pair<String, File> fileUp = new Pair<String, File>("file", file);
        OkHttpProxy.upload().url(url)
                .tag(context)
                .file(fileUp)
                .setParams(params)
                .setWriteTimeOut(20)
                .start(listener);

    }


    public void cancel(Context tag) {
        OkHttpProxy.cancel(tag);
    }

}
