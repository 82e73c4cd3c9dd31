/*
 * Runs the app under Robolectric against the test Backend and the broker side in ImEndpoints,
 * logging the teacher account in before each test and out after it. Each test plays the parent's
 * side over HTTP through post, settings and send, then waits in await, which idles the main looper
 * and creates any service the app started, until the teacher's side shows the result in received,
 * states, the message database or the messages tab. The listeners added in logIn fill received and
 * states; count and indexOf read received. Every wait fails after 15 seconds.
 */
package cn.torsalio.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.IMRequestHandler;
import cn.torsalio.im.mqtt.manager.ConnectionStatus;
import cn.torsalio.im.mqtt.manager.IMManager;
import cn.torsalio.im.mqtt.manager.MqttManagerService;
import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.ui.message.ChatActivity;
import cn.torsalio.kindergarten.ui.usercenter.login.LoginActivity;
import cn.torsalio.kindergarten.ui.usercenter.setting.SettingActivity;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.widget.FragmentTabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import de.greenrobot.event.EventBus;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.Backend;
import server.ImEndpoints;

/**
 * The IM jobs of a logged-in teacher (李老师, user 1_101) while a parent (王芳, user 2_201, class 1) sends
 * through the IM API as her app would.
 */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
    /**
     * One client for every HTTP call; each call runs synchronously through execute.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    private Application app;
    /**
     * Every service that await created, kept so stopIm and logOut can destroy them.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Every message the IM manager hands to its all-message listener, in arrival order and with
     * repeats, which count and indexOf rely on.
     */
    private final List<IMMessageEntity> received = new ArrayList<>();
    /**
     * Connection statuses in the order reported; startMain and the offline test clear it so an
     * older CONNECTED cannot end their waits.
     */
    private final List<ConnectionStatus> states = new ArrayList<>();
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // stopImService itself is the wait condition: await calls it until it returns true, before
        // any listener is added.
        await(ZjmApplication::stopImService);
        // The listeners are added before login so nothing from the new session's first connection
        // is missed.
        IMManager.getInstance(app).addAllMessageListener(app, received::addAll);
        IMManager.getInstance(app).addConnectStatusListener(app, (status, reason) -> states.add(status));
        AppHost.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.typeLogin(login, AppHost.TEACHER, AppHost.PASSWORD);
        // A one-element array lets the lambda below store the intent it finds.
        Intent[] next = new Intent[1];
        // Login finishes off the test thread, so the test waits for the next activity the app
        // starts and then checks that it is MainActivity.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        startMain(next[0]);
    }

    /** The contacts tab loads the address book, which tells the app who may write to it and in which groups. */
    private void syncAddressBook() {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Waits until the contacts database holds user 201, which the contacts tab stores once the
        // address book arrives.
        await(() -> ContactsDBHelper.getInstance(app).queryOneInfromation("201") != null);
    }

    /** MainActivity asks report/10017 for the settings and starts the IM service with them. */
    private void startMain(Intent intent) {
        // Cleared first so only a CONNECTED from this new MainActivity ends the wait.
        states.clear();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> states.contains(ConnectionStatus.CONNECTED));
        // the SDK subscribes to the topics it was handed once it has fetched them all
        await(() -> ImEndpoints.subscribed("1_101", ImEndpoints.groupJid("2")));
    }

    /** The host's part: create each service the app started, and wait while the work runs on other threads. */
    @SuppressWarnings("unchecked")
    private void await(Callable<Boolean> condition) {
        // A 15-second deadline for the whole wait.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                // A timed-out wait fails the test instead of hanging.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Runs the main-thread tasks that other threads have posted so far.
                shadowOf(Looper.getMainLooper()).idle();
                // Robolectric does not create started services on its own, so each queued intent
                // is turned into a created service and given one start command (flags 0, start id
                // 1).
                for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                    Class<? extends Service> c = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
                    services.add(Robolectric.buildService(c, i).create().startCommand(0, 1));
                }
                // The short sleep gives background threads time before the condition is checked
                // again.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition or Class.forName become test failures; the timeout's
            // AssertionError is not an Exception and passes through as it is.
            throw new AssertionError(e);
        }
    }

    /** The host's part of a stop: Android destroys the IM service the app stopped. */
    private void stopIm() {
        ZjmApplication.stopImService();
        // Walks backwards so remove(i) does not shift the entries still to be visited.
        for (int i = services.size() - 1; i >= 0; i--) {
            if (services.get(i).get() instanceof MqttManagerService) {
                services.remove(i).destroy();
            }
        }
        // Waits again, after the destroy, until stopImService returns true.
        await(ZjmApplication::stopImService);
    }

    @After
    public void logOut() {
        // Logs out first, then stops the IM service, then destroys whatever services are left.
        AppHelper.logout();
        stopIm();
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
    }

    @Test
    public void connectsAfterLoginAndStopsOnLogout() {
        // Ends the session the login started, then waits for the broker side to report the
        // teacher's client id as disconnected.
        stopIm();
        await(() -> !ImEndpoints.connected("1_101")); // the broker lets the teacher's connection go
        // Another role or login brings MainActivity up again, and the IM service with it.
        startMain(new Intent(app, MainActivity.class));
        // The restarted session's broker connection for 1_101 is what this cut acts on.
        assertTrue(ImEndpoints.cut("1_101"));
    }

    @Test
    public void storesAParentsMessageOnceAndNotifies() throws Exception {
        syncAddressBook();
        // The teacher turns new-message notifications on in the settings.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.setting_new_msg_checkbox)).performClick();
        // The app goes to the background, where a new message raises a notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
        // A cached importance makes the app look backgrounded to anyone reading the process list.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // The random UUID makes the text unique, so a row left from another run can never match.
        String text = "你好，李老师 " + UUID.randomUUID();
        String muuid = send(chat(text));
        // The conversation row for user 201 must carry this text as its last message.
        await(() -> row("201") != null && text.equals(row("201").getContent()));
        assertTrue(unread("201") >= 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 100, and its tap intent must open ChatActivity.
        await(() -> shadowOf(nm).getNotification(100) != null);
        Notification n = shadowOf(nm).getNotification(100);
        assertEquals("王芳", shadowOf(n).getContentTitle().toString());
        assertEquals(ChatActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // A new IM session is handed its topics again and fetches them from the start: no second copy.
        stopIm();
        startMain(new Intent(app, MainActivity.class));
        String second = "第二条 " + UUID.randomUUID();
        send(chat(second));
        await(() -> second.equals(row("201").getContent()));
        // Waiting for the second message first means the first one has had its chance to arrive
        // again; exactly one copy must be in received.
        assertEquals(1, count(muuid));
    }

    @Test
    public void messagesFromBeforeTheFirstAddressBookSyncShowOnceItIsStored() throws Exception {
        // Handed listens on EventBus for the batches the app passes on to be stored.
        Handed handed = new Handed();
        EventBus.getDefault().register(handed);
        String text = "同步前 " + UUID.randomUUID();
        String toGroup = "同步前的班群消息 " + UUID.randomUUID();
        // Both messages go out before the contacts tab has loaded the address book.
        String early = send(chat(text));
        String earlyInGroup = send(groupChat(toGroup));
        await(() -> count(early) == 1 && count(earlyInGroup) == 1);
        syncAddressBook();
        // Moves the main looper's clock 5 seconds ahead, running the delayed tasks due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the app's retry for the waiting messages
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        await(() -> shown(text) != null && shown(toGroup) != null);
        EventBus.getDefault().unregister(handed);
        // Each early message must be handed on to storage exactly once, however often the app
        // retried.
        assertEquals(1, Collections.frequency(handed.muuids, early)); // handed on to be stored once
        assertTrue(Integer.parseInt(shown(text).getUnreadcount()) >= 1);
        assertTrue(Integer.parseInt(shown(toGroup).getUnreadcount()) >= 1);
        String later = "之后的班群消息 " + UUID.randomUUID();
        send(groupChat(later));
        await(() -> shown(later) != null);
    }

    @Test
    public void fetchesMessagesLostWhileOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the app sees no internet, and cutting the broker connection makes
        // it notice.
        shadowOf(cm).setActiveNetworkInfo(null);
        ImEndpoints.cut("1_101");
        await(() -> states.contains(ConnectionStatus.NOTCONNECTED_NOINTERNET));
        // This message is sent while the teacher's app is offline.
        String lost = send(chat("离线时的消息"));
        shadowOf(cm).setActiveNetworkInfo(network);
        states.clear();
        // The broadcast tells the app the network came back, which starts its reconnect.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> states.contains(ConnectionStatus.CONNECTED));
        String next = send(chat("上线后的消息"));
        await(() -> count(next) == 1);
        // The offline message arrives exactly once and before the message sent after reconnecting.
        assertEquals(1, count(lost));
        assertTrue(indexOf(lost) < indexOf(next));
    }

    @Test
    public void systemPacketsCancelTopicsAndKick() throws Exception {
        // The school moves the teacher out of class 2: that class group's topic is cancelled.
        Backend b = Backend.start();
        // Removes class 2 from user 101's role record, so the topics handed out next leave that
        // class group out.
        b.store.find("roles", "userId", 101).getJSONArray("classIds").remove("2");
        try {
            ImEndpoints.handTopics(b.store, "1_101");
            String before = send(chat("取消前"));
            await(() -> count(before) == 1);
            // Sent to class 2's group, which the teacher no longer follows.
            String group = send(chat("月亮班群消息").fluentPut("to", ImEndpoints.groupJid("2")));
            String after = send(chat("取消后"));
            // Messages arrive in order, so once the later private message has arrived the group
            // message would already have been received.
            await(() -> count(after) == 1);
            assertEquals(0, count(group));
        } finally {
            // Puts class 2 back even when an assertion failed, so the shared store stays as the
            // other tests expect.
            b.store.find("roles", "userId", 101).getJSONArray("classIds").add("2");
        }
        // The same teacher logs in on another device.
        JSONObject other = settings("13800000001", 101, 1);
        // MQTT lets only one connection per client id, so connecting as 1_101 from a second client
        // makes the broker drop the app's connection.
        MqttClient device = new MqttClient("tcp://" + Backend.BROKER_HOST + ":" + Backend.BROKER_PORT, "1_101", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(other.getString("account"));
        options.setPassword(other.getString("pwd").toCharArray());
        device.connect(options);
        await(() -> states.contains(ConnectionStatus.CONNECTION_CONFLICT));
        // The app's own message for a login elsewhere must be the latest toast.
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        device.disconnect();
    }

    @Test
    public void sendsOverHttpAndGetsMuuidAndCreateTime() throws Exception {
        IMMessageEntity message = new IMMessageEntity();
        message.setAccountArea(ZjmApplication.getMsgServiceConnBean().getAccount());
        message.setBizSys("chat");
        message.setBizType("private");
        message.setFrom("sz_1_101");
        message.setLocalMid("sz_1_101::Android::1");
        message.setMimeType("text/json");
        message.setTo(ImEndpoints.userJid(2, 201));
        message.setPayload("{\"content\":\"王芳家长您好\",\"senderId\":101,\"senderType\":1,\"sendType\":1,\"receiverId\":\"201\"}");
        // Holds either the reply or the error text, written by the handler and polled by await.
        final Object[] reply = new Object[1];
        IMManager.getInstance(app).sendMessageByHttp(app, message, new IMRequestHandler() {
            @Override
            public void onSuccess(Object response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(String errorCode, String msg) {
                reply[0] = errorCode + " " + msg;
            }
        });
        await(() -> reply[0] != null);
        IMMessageEntity sent = (IMMessageEntity) reply[0];
        assertNotNull(sent.getMuuid());
        assertTrue(sent.getCreateTime() > 0);
        // The parent's app fetches it from her own topic.
        JSONObject parent = settings("13800000002", 201, 2);
        // The parent's side fetches her own topic with her token; the sent message's muuid must be
        // in the items returned.
        JSONObject fetched = post("/im/10002", new JSONObject().fluentPut("token", parent.getString("token"))
                .fluentPut("topic", ImEndpoints.userJid(2, 201)).fluentPut("start", "0-0").fluentPut("end", ""));
        assertTrue(fetched.getJSONArray("items").toJSONString().contains(sent.getMuuid()));
    }

    /** The batches that the app hands on to be stored (LoadDataService hears the same). */
    public static class Handed {
        /**
         * The copy-on-write list can take adds from the thread that posts the event while the test
         * thread reads it.
         */
        final List<String> muuids = new CopyOnWriteArrayList<>();

        public void onEvent(List<IMMessageEntity> batch) {
            for (IMMessageEntity e : batch) {
                muuids.add(e.getMuuid());
            }
        }
    }

    // ---- the parent's side, as her app sends ----

    private static JSONObject chat(String content) {
        // Builds a private text from user 201 with sender type 2 to user 101.
        JSONObject payload = new JSONObject();
        payload.put("msgId", "");
        payload.put("area", "sz");
        payload.put("senderId", 201);
        payload.put("senderType", 2);
        payload.put("senderName", "王芳");
        payload.put("messageType", 1);
        payload.put("content", content);
        payload.put("dt", System.currentTimeMillis());
        payload.put("groupId", "0");
        payload.put("groupType", 0);
        payload.put("sendType", 1);
        payload.put("subSendType", -1);
        payload.put("receiverId", "101");
        payload.put("receiverType", 1);
        // The random localMid makes every built message distinct.
        return new JSONObject().fluentPut("accountArea", "sz").fluentPut("bizSys", "chat").fluentPut("bizType", "private")
                .fluentPut("from", "sz_2_201").fluentPut("localMid", "sz_2_201::Android::" + UUID.randomUUID())
                .fluentPut("mimeType", "text/json").fluentPut("to", ImEndpoints.userJid(1, 101))
                .fluentPut("payload", payload.toJSONString());
    }

    /** A text to the 向日葵班 class group (class 1). */
    private static JSONObject groupChat(String content) {
        // Starts from a private message and overrides the group fields and the receiver topic.
        JSONObject message = chat(content);
        JSONObject payload = JSON.parseObject(message.getString("payload")).fluentPut("groupId", "1").fluentPut("groupName", "向日葵班")
                .fluentPut("groupType", 20).fluentPut("sendType", 3).fluentPut("subSendType", 31).fluentPut("receiverId", "0")
                .fluentPut("receiverType", 20);
        return message.fluentPut("to", ImEndpoints.groupJid("1")).fluentPut("payload", payload.toJSONString());
    }

    private String send(JSONObject message) throws Exception {
        // Logs the parent in again for a fresh token on every send, and shows the whole reply if
        // state is not 1.
        JSONObject reply = post("/im/10001", message.fluentPut("token", settings("13800000002", 201, 2).getString("token")));
        assertEquals(reply.toJSONString(), 1, reply.getIntValue("state"));
        return reply.getString("muuid");
    }

    private static JSONObject settings(String username, int userId, int userType) throws Exception {
        // Two requests: login gives a session, and report/10017 turns session, user id and user
        // type into the settings object with token, account and password.
        JSONObject login = post("/account/100101", new JSONObject().fluentPut("username", username).fluentPut("password", "123456"));
        return post("/report/10017", new JSONObject().fluentPut("session", login.getString("session"))
                .fluentPut("userId", userId).fluentPut("userType", userType));
    }

    /**
     * Sends the body as JSON and parses the reply body as a JSON object.
     */
    private static JSONObject post(String path, JSONObject body) throws Exception {
        return JSON.parseObject(HTTP.newCall(new Request.Builder().url(Backend.BASE_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build())
                .execute().body().string());
    }

    // ---- what the teacher's app holds ----

    private SendGroupsMsgBean row(String senderId) {
        // Returns the first conversation row whose sender or receiver is the given user, or null.
        for (SendGroupsMsgBean b : SendGroupMsgDao.getInstance(app).queryNewMessageList(0)) {
            if (String.valueOf(b.getSenderId()).equals(senderId) || senderId.equals(b.getReceiverId())) {
                return b;
            }
        }
        return null;
    }

    /** The messages tab's conversation whose last message is this text, or null. */
    private SendGroupsMsgBean shown(String text) {
        ListView list = main.findViewById(R.id.listview_msg);
        // The list is null until the messages tab has created its view, which ends the loop at
        // once.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            SendGroupsMsgBean row = (SendGroupsMsgBean) list.getAdapter().getItem(i);
            if (text.equals(row.getContent())) {
                return row;
            }
        }
        return null;
    }

    private int unread(String senderId) {
        SendGroupsMsgBean b = row(senderId);
        // Counts as 0 when there is no row or no unread count yet.
        return b == null || b.getUnreadcount() == null ? 0 : Integer.parseInt(b.getUnreadcount());
    }

    private int count(String muuid) {
        int n = 0;
        for (IMMessageEntity e : received) {
            // Repeats of a muuid each add 1, so a value above 1 shows a duplicate delivery.
            n += e.getMuuid().equals(muuid) ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the position of the first copy in arrival order, or -1 when the message never
     * arrived.
     */
    private int indexOf(String muuid) {
        for (int i = 0; i < received.size(); i++) {
            if (received.get(i).getMuuid().equals(muuid)) {
                return i;
            }
        }
        return -1;
    }
}
