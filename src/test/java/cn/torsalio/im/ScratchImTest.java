package cn.torsalio.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.manager.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ScratchImTest {
    static OkHttpClient http = new OkHttpClient();

    static JSONObject post(String path, JSONObject body) throws Exception {
        String s = http.newCall(new Request.Builder().url(Backend.BASE_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build()).execute().body().string();
        return JSON.parseObject(s);
    }

    static JSONObject settings(String user, int userId, int userType) throws Exception {
        JSONObject login = post("/account/100101", new JSONObject().fluentPut("username", user).fluentPut("password", "123456"));
        return post("/report/10017", new JSONObject().fluentPut("session", login.getString("session")).fluentPut("userId", userId).fluentPut("userType", userType));
    }

    @Test
    public void receive() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        JSONObject s = settings("13800000001", 101, 1);
        System.out.println("settings " + s);
        final List<IMMessageEntity> got = new ArrayList<>();
        final List<String> states = new ArrayList<>();
        IMManager m = IMManager.getInstance(app);
        m.addAllMessageListener(app, got::addAll);
        m.addConnectStatusListener(app, (st, r) -> states.add(st + ":" + r));
        m.register(app);
        IMConfiguration c = new IMConfiguration();
        c.setAccountArea(s.getString("account")); c.setAccountPassword(s.getString("pwd")); c.setAccountId(s.getString("clientId"));
        c.setAccountToken(s.getString("token")); c.setImHost(s.getString("host")); c.setImPort(Integer.parseInt(s.getString("port")));
        c.setImApiHost(s.getString("domain"));
        IMSDK.startIMService(app, c, true);
        Intent i = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MqttManagerService.class, i).create().startCommand(0, 1);
        JSONObject p = settings("13800000002", 201, 2);
        // earlier message (before subscription) and a live one
        JSONObject sent = post("/im/10001", new JSONObject().fluentPut("token", p.getString("token")).fluentPut("to", "user/1/101")
                .fluentPut("bizSys", "chat").fluentPut("bizType", "private").fluentPut("payload", "{\"content\":\"hi\"}"));
        System.out.println("sent " + sent);
        long end = System.currentTimeMillis() + 10000;
        while (got.size() < 1 && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("states " + states + " got " + got);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        post("/im/10001", new JSONObject().fluentPut("token", p.getString("token")).fluentPut("to", "user/1/101")
                .fluentPut("bizSys", "chat").fluentPut("bizType", "private").fluentPut("payload", "{\"content\":\"live\"}"));
        end = System.currentTimeMillis() + 10000;
        while (got.size() < 2 && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("states " + states + " got " + got);
        assertEquals(2, got.size());
    }
}
