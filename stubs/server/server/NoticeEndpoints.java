/*
 * STAND-IN (backend, see Backend.java): the notices of the school's server, /notice/1002xx. A published notice is
 * delivered to each receiver and to each member of each group (resolved as in the address book), so it shows in
 * their received list and in the sender's sent list; its receivers can be listed page by page.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoticeEndpoints {

    static void register(Backend b) {
        b.on("notice", 100201, NoticeEndpoints::list);
        b.on("notice", 100202, NoticeEndpoints::publish);
        b.on("notice", 100203, NoticeEndpoints::receivers);
    }

    /** type 1: the notices the caller received; type 2: those the caller sent. Newest first, paged by dt. */
    static Object list(Backend.Req r) {
        JSONObject role = r.role();
        int type = r.i("type");
        long cursor = r.l("dt");
        int size = r.i("size") > 0 ? r.i("size") : 10;
        List<JSONObject> mine = new ArrayList<>();
        synchronized (r.store) {
            for (Object o : r.store.list("notices")) {
                JSONObject n = (JSONObject) o;
                boolean wanted = type == 2 ? isUser(n, "senderId", "senderType", role) : receivedBy(n, role);
                if (wanted && (cursor == 0 || (r.i("pullType") == 2 ? n.getLongValue("dt") < cursor
                        : n.getLongValue("dt") > cursor))) {
                    mine.add(n);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLongValue("dt"), a.getLongValue("dt")));
        JSONArray items = new JSONArray();
        for (JSONObject n : mine) {
            if (items.size() == size && (cursor == 0 || r.i("pullType") == 2)) {
                break;
            }
            items.add(view(n, type));
        }
        JSONObject o = Backend.ok();
        o.put("items", items);
        return o;
    }

    /** A NoticeBean as the app reads it (never with a key "items"). */
    static JSONObject view(JSONObject n, int type) {
        JSONObject v = new JSONObject();
        for (String key : new String[]{"noticeId", "title", "content", "dt", "sender", "images"}) {
            v.put(key, n.get(key));
        }
        v.put("receiverCount", n.getJSONArray("receivers").size());
        v.put("hasImages", n.getJSONArray("images").isEmpty() ? 0 : 1);
        v.put("isRead", 0);
        v.put("noticeType", type);
        return v;
    }

    static Object publish(Backend.Req r) {
        JSONObject sender = r.role();
        Map<String, JSONObject> people = new LinkedHashMap<>();
        JSONArray receivers = r.body.getJSONArray("receivers");
        for (int i = 0; receivers != null && i < receivers.size(); i++) {
            JSONObject want = receivers.getJSONObject(i);
            for (Object o : r.store.list("roles")) {
                if (isUser(want, "userId", "userType", (JSONObject) o)) {
                    add(people, (JSONObject) o);
                }
            }
        }
        JSONArray groups = r.body.getJSONArray("groups");
        for (int i = 0; groups != null && i < groups.size(); i++) {
            JSONObject g = groups.getJSONObject(i);
            String id = g.getString("groupId");
            for (JSONObject role : ContactEndpoints.membersOf(r.store, id == null ? "" : id, g.getIntValue("groupType"))) {
                add(people, role);
            }
        }
        if (people.isEmpty()) {
            return Backend.fail("请选择接收人");
        }
        String content = r.s("content") == null ? "" : r.s("content");
        JSONArray images = new JSONArray();
        JSONArray sent = r.body.getJSONArray("images");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject img = new JSONObject();
            img.put("thumb", sent.getJSONObject(i).getString("thumb"));
            img.put("original", sent.getJSONObject(i).getString("original"));
            images.add(img);
        }
        String sign = r.s("sign");
        JSONObject n = new JSONObject();
        n.put("noticeId", String.valueOf(r.store.nextId()));
        n.put("senderId", sender.getIntValue("userId"));
        n.put("senderType", sender.getIntValue("userType"));
        n.put("sender", sign == null || sign.isEmpty() ? sender.getString("userName") : sign);
        n.put("title", content.isEmpty() ? "[图片]" : content.substring(0, Math.min(20, content.length())));
        n.put("content", content);
        n.put("images", images);
        n.put("dt", r.l("dt") > 0 ? r.l("dt") : System.currentTimeMillis());
        n.put("receivers", new JSONArray(new ArrayList<Object>(people.values())));
        synchronized (r.store) {
            r.store.list("notices").add(n);
        }
        return Backend.ok("发送成功");
    }

    /** The receivers of one notice, page (from 1) by size. */
    static Object receivers(Backend.Req r) {
        r.role();
        JSONObject n = r.store.find("notices", "noticeId", r.s("noticeId"));
        if (n == null) {
            return Backend.fail("通知不存在");
        }
        JSONArray all = n.getJSONArray("receivers");
        int size = r.i("size") > 0 ? r.i("size") : 20;
        int from = Math.max(r.i("page") - 1, 0) * size;
        JSONArray items = new JSONArray();
        for (int i = from; i < all.size() && i < from + size; i++) {
            items.add(all.get(i));
        }
        JSONObject o = Backend.ok();
        o.put("items", items);
        return o;
    }

    static void add(Map<String, JSONObject> people, JSONObject role) {
        JSONObject p = new JSONObject();
        p.put("userId", role.getIntValue("userId"));
        p.put("userType", role.getIntValue("userType"));
        p.put("userName", role.getString("userName"));
        p.put("userThumb", role.getString("avatarThumb"));
        people.put(p.getString("userType") + "_" + p.getString("userId"), p);
    }

    static boolean isUser(JSONObject record, String idKey, String typeKey, JSONObject role) {
        return record.getIntValue(idKey) == role.getIntValue("userId")
                && record.getIntValue(typeKey) == role.getIntValue("userType");
    }

    static boolean receivedBy(JSONObject n, JSONObject role) {
        for (Object o : n.getJSONArray("receivers")) {
            if (isUser((JSONObject) o, "userId", "userType", role)) {
                return true;
            }
        }
        return false;
    }
}
