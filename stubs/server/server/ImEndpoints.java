/*
 * STAND-IN (backend, see Backend.java) for the chat server: the MQTT broker (moquette, in-process, on
 * Backend.BROKER_HOST:BROKER_PORT) and the IM HTTP API at Backend.IM_API_HOST: /im/10001 send, /im/10002 fetch.
 *
 * Topics: a user's own topic is its jid "user/<userType>/<userId>", a class group's is "group/<classId>" (the contact
 * replies hand these out as jid); each client also has "im-sys/<clientId>", where subAdd, subCancel and kick go
 * (im-sys packets carry seq 0). Sent messages are numbered per topic (period-seq), stored, and published to the topic
 * named by their "to". The broker lets a client in with the token that report/10017 gave its user (clientId
 * "userType_userId"); when the client subscribes to its im-sys topic, the topics of its user not yet handed to this
 * token come in a subAdd (to fetch from 0-0), and those no longer its user's in a subCancel. A connection with a newer
 * token while the old one is still connected is refused once, and the old one is kicked.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.moquette.broker.ClientDescriptor;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImEndpoints {
    /** The store lives in memory, so its packets form one period. */
    static final int PERIOD = 1;
    private static Server broker;
    /** topic -> its packets; packet n has seq n */
    static final Map<String, List<JSONObject>> PACKETS = new ConcurrentHashMap<>();
    /** clientId -> the token of its newest accepted connection */
    static final Map<String, String> CONNECTED = new ConcurrentHashMap<>();
    /** token -> topics handed to that IM session */
    static final Map<String, Set<String>> HANDED = new ConcurrentHashMap<>();
    /** token -> topics that IM session subscribed to */
    static final Map<String, Set<String>> SUBSCRIBED = new ConcurrentHashMap<>();

    static void register(Backend b) {
        b.on("im", 10001, ImEndpoints::send);
        b.on("im", 10002, ImEndpoints::fetch);
    }

    public static String userJid(Object userType, Object userId) {
        return "user/" + userType + "/" + userId;
    }

    public static String groupJid(Object classId) {
        return "group/" + classId;
    }

    static void startBroker(Backend b) {
        Properties p = new Properties();
        p.setProperty("host", Backend.BROKER_HOST);
        p.setProperty("port", String.valueOf(Backend.BROKER_PORT));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("immediate_buffer_flush", "true");
        Server s = new Server();
        try {
            s.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "im-server";
                }

                @Override
                public void onSubscribe(InterceptSubscribeMessage m) {
                    String token = CONNECTED.get(m.getClientID());
                    if (token != null) {
                        SUBSCRIBED.computeIfAbsent(token, k -> ConcurrentHashMap.newKeySet()).add(m.getTopicFilter());
                    }
                    if (m.getTopicFilter().equals("im-sys/" + m.getClientID())) {
                        handTopics(b.store, m.getClientID());
                    }
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                    error.printStackTrace();
                }
            }), null, (clientId, username, password) -> admit(clientId, password), null);
        } catch (Exception e) {
            throw new IllegalStateException("broker cannot listen on " + Backend.BROKER_HOST + ":" + Backend.BROKER_PORT, e);
        }
        broker = s;
        PACKETS.clear();
        CONNECTED.clear();
        HANDED.clear();
        SUBSCRIBED.clear();
        b.stops.add(s::stopServer);
    }

    /** Whether the broker holds a connection of this client. */
    public static boolean connected(String clientId) {
        for (ClientDescriptor c : broker.listConnectedClients()) {
            if (c.getClientID().equals(clientId)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the client's newest IM session has subscribed to the topic. */
    public static boolean subscribed(String clientId, String topic) {
        String token = CONNECTED.get(clientId);
        return token != null && SUBSCRIBED.getOrDefault(token, Collections.emptySet()).contains(topic);
    }

    /** Drops a client's connection, as a failing network would. */
    public static boolean cut(String clientId) {
        return connected(clientId) && broker.disconnectClient(clientId);
    }

    private static boolean admit(String clientId, byte[] password) {
        String token = password == null ? null : new String(password, StandardCharsets.UTF_8);
        if (token == null || !clientId.equals(AccountEndpoints.IM_TOKENS.get(token))) {
            return false;
        }
        String old = CONNECTED.get(clientId);
        if (old != null && !old.equals(token)) {
            for (ClientDescriptor c : broker.listConnectedClients()) {
                if (c.getClientID().equals(clientId)) {
                    publish("im-sys/" + clientId, system("kick", "您的账号已在其他设备登录"));
                    CONNECTED.remove(clientId);
                    return false;
                }
            }
        }
        CONNECTED.put(clientId, token);
        return true;
    }

    /** The topics of a user ("userType_userId"): its own and its class groups'. */
    static Set<String> topicsOf(Backend.Store store, String user) {
        Set<String> topics = new LinkedHashSet<>();
        String[] t = user.split("_");
        for (Object o : store.list("roles")) {
            JSONObject role = (JSONObject) o;
            if (role.getString("userType").equals(t[0]) && role.getString("userId").equals(t[1])) {
                topics.add(userJid(t[0], t[1]));
                for (JSONObject c : store.classesOf(role)) {
                    topics.add(groupJid(c.getString("classId")));
                }
            }
        }
        return topics;
    }

    /** Sends the connected client of a user the topics it lacks (subAdd) and those no longer its (subCancel). */
    public static synchronized void handTopics(Backend.Store store, String clientId) {
        String token = CONNECTED.get(clientId);
        if (token == null) {
            return;
        }
        Set<String> handed = HANDED.computeIfAbsent(token, k -> new LinkedHashSet<>());
        Set<String> want = topicsOf(store, clientId);
        JSONArray add = new JSONArray();
        JSONArray cancel = new JSONArray();
        for (String topic : want) {
            if (handed.add(topic)) {
                add.add(topic(topic));
            }
        }
        for (String topic : new ArrayList<>(handed)) {
            if (!want.contains(topic)) {
                handed.remove(topic);
                cancel.add(topic(topic));
            }
        }
        if (!add.isEmpty()) {
            publish("im-sys/" + clientId, system("subAdd", new JSONObject().fluentPut("addTopics", add).toJSONString()));
        }
        if (!cancel.isEmpty()) {
            publish("im-sys/" + clientId, system("subCancel", new JSONObject().fluentPut("cancelTopics", cancel).toJSONString()));
        }
    }

    private static JSONObject topic(String name) {
        return new JSONObject().fluentPut("topic", name).fluentPut("period", 0).fluentPut("seq", 0);
    }

    private static JSONObject system(String bizType, String payload) {
        return new JSONObject().fluentPut("bizSys", "im-sys").fluentPut("bizType", bizType).fluentPut("payload", payload)
                .fluentPut("muuid", UUID.randomUUID().toString()).fluentPut("period", 0).fluentPut("seq", 0)
                .fluentPut("createTime", System.currentTimeMillis());
    }

    private static String user(Backend.Req r) {
        String user = r.s("token") == null ? null : AccountEndpoints.IM_TOKENS.get(r.s("token"));
        if (user == null) {
            throw new Backend.Refused("IM 登录已失效");
        }
        return user;
    }

    /** Stores the message as the next packet of the topic named by "to", publishes it, and returns it. */
    static Object send(Backend.Req r) {
        user(r);
        String to = r.s("to");
        if (to == null || to.isEmpty()) {
            return Backend.fail("没有接收者");
        }
        JSONObject packet = new JSONObject();
        for (String key : new String[]{"accountArea", "bizSys", "bizType", "from", "to", "localMid", "mimeType", "payload"}) {
            packet.put(key, r.s(key));
        }
        packet.put("muuid", UUID.randomUUID().toString());
        packet.put("createTime", System.currentTimeMillis());
        packet.put("topic", to);
        packet.put("period", PERIOD);
        List<JSONObject> list = PACKETS.computeIfAbsent(to, k -> new ArrayList<>());
        synchronized (list) {
            packet.put("seq", list.size() + 1);
            list.add(packet);
            publish(to, packet);
        }
        JSONObject o = Backend.ok("发送成功");
        o.putAll(packet);
        return o;
    }

    /** The packets of one of the caller's topics after start ("period-seq") up to end (or the newest when empty). */
    static Object fetch(Backend.Req r) {
        String topic = r.s("topic");
        if (!topicsOf(r.store, user(r)).contains(topic)) {
            return Backend.fail("没有订阅该主题");
        }
        long[] start = position(r.s("start"));
        long[] end = r.s("end") == null || r.s("end").isEmpty() ? new long[]{Long.MAX_VALUE, Long.MAX_VALUE} : position(r.s("end"));
        JSONArray items = new JSONArray();
        List<JSONObject> list = PACKETS.getOrDefault(topic, Collections.emptyList());
        synchronized (list) {
            for (JSONObject p : list) {
                long[] at = {p.getLongValue("period"), p.getLongValue("seq")};
                if (compare(at, start) > 0 && compare(at, end) <= 0) {
                    items.add(p);
                }
            }
        }
        return Backend.ok().fluentPut("items", items);
    }

    private static long[] position(String text) {
        String[] ps = String.valueOf(text).split("-");
        if (ps.length != 2 || !ps[0].matches("\\d+") || !ps[1].matches("\\d+")) {
            throw new Backend.Refused("位置格式错误: " + text);
        }
        return new long[]{Long.parseLong(ps[0]), Long.parseLong(ps[1])};
    }

    private static int compare(long[] a, long[] b) {
        return a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]);
    }

    /**
     * At most once: moquette 0.17 releases an internally published QoS 1 payload twice when the client acks it, which
     * breaks the broker's session loop; a packet a client misses is fetched by its seq gap instead.
     */
    private static void publish(String topic, JSONObject packet) {
        if (!packet.containsKey("topic")) {
            packet.put("topic", topic);
        }
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(JSON.toJSONString(packet).getBytes(StandardCharsets.UTF_8))).build(), "im-server");
    }
}
