/*
 * Sends and fetches IM messages over HTTP with one shared OkHttp client. Both calls build their
 * POST through request(), which reads the saved IMConfiguration, adds its token to the JSON body
 * and prefixes a scheme when the host has none. fetchMessage blocks its caller and answers on that
 * same thread. sendMessage queues the call and posts every network outcome to the main thread. A
 * state of 1 in the reply means success; any other state, or an exception, goes to onFailure.
 */
package cn.torsalio.im.http.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.IMRequestHandler;
import cn.torsalio.im.mqtt.manager.IMConfiguration;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.protocols.model.ProcPacket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The IM HTTP API at IMConfiguration.imApiHost: POST /im/10001 sends a message, POST /im/10002
 * fetches a topic's packets after a period-seq (up to another, or to the newest). Both carry the
 * account's token; replies are {state, msg, ...}.
 */
public class IMAPI {
    static final String SEND = "/im/10001";
    static final String FETCH = "/im/10002";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by both calls: connections give up after 15 seconds, reads after 30.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    /**
     * Fetches packets of a topic after start ("period-seq") up to end (or the newest when empty),
     * oldest first. Runs on the calling thread, so the caller's later packets wait for it.
     */
    public static void fetchMessage(Context context, String topic, String start, String end, IMRequestHandler handler) {
        JSONObject body = new JSONObject();
        body.put("topic", topic);
        body.put("start", start);
        body.put("end", end);
        // execute() blocks the calling thread; try-with-resources closes the response on every
        // path.
        try (Response response = CLIENT.newCall(request(context, FETCH, body)).execute()) {
            JSONObject reply = JSON.parseObject(response.body().string());
            // getIntValue gives 0 when state is missing, so such a reply counts as a failure.
            if (reply.getIntValue("state") == 1) {
                // The items array becomes a list of ProcPacket; a reply without items throws here
                // and ends in the "-1" branch below.
                handler.onSuccess(reply.getJSONArray("items").toJavaList(ProcPacket.class));
            } else {
                handler.onFailure(reply.getString("state"), reply.getString("msg"));
            }
        } catch (Exception e) {
            // Also catches the IllegalStateException from request() when no configuration was
            // saved.
            handler.onFailure("-1", String.valueOf(e));
        }
    }

    /** Sends a message; the handler gets the stored IMMessageEntity (muuid, createTime) on the main thread. */
    public static void sendMessage(Context context, IMMessageEntity message, final IMRequestHandler handler) {
        // Captured up front so both OkHttp callbacks can post to the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            // A failure to build the request is reported at once on the caller's thread, not on
            // the main thread.
            request = request(context, SEND, (JSONObject) JSON.toJSON(message));
        } catch (Exception e) {
            handler.onFailure("-1", String.valueOf(e));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFailure("-1", String.valueOf(e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read and parsed on OkHttp's thread, then closed before posting, so only the
                // parsed reply crosses to the main thread.
                final JSONObject reply = JSON.parseObject(response.body().string());
                response.close();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.getIntValue("state") == 1) {
                            // The whole reply is mapped to the entity, so the server's muuid and
                            // createTime are read from the reply's top level.
                            handler.onSuccess(reply.toJavaObject(IMMessageEntity.class));
                        } else {
                            handler.onFailure(reply.getString("state"), reply.getString("msg"));
                        }
                    }
                });
            }
        });
    }

    private static Request request(Context context, String path, JSONObject body) {
        IMConfiguration configuration = IMAccountPreferences.getInstance(context).getConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("IM service was never started");
        }
        String host = configuration.getImApiHost();
        body.put("token", configuration.getAccountToken());
        return new Request.Builder().url((host.startsWith("http") ? host : "http://" + host) + path)
                .post(RequestBody.create(JSON_TYPE, body.toJSONString())).build();
    }
}
