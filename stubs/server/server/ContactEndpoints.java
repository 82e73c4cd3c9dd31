/*
 * STAND-IN (backend, see Backend.java): the address book of the school's server, built from the store for the caller's
 * role: /contact/100901 (gzip-compressed, no Content-Encoding header: the app unzips it itself), /contact/10026 (a group's
 * members), and click-to-dial: each person's ctd URL (/ctd/<userId>) takes a call request and answers whether it is
 * being connected.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class ContactEndpoints {
    /** Group types as the app reads them: 1 teachers, 2 parents of a class, 20 a class group (chat). */
    static final int TEACHERS = 1, PARENTS = 2, CLASS_GROUP = 20;

    static void register(Backend b) {
        b.on("contact", 100901, ContactEndpoints::addressBook);
        b.on("contact", 10026, ContactEndpoints::groupMembers);
        for (Object o : b.store.list("roles")) {
            b.on("ctd", ((JSONObject) o).getIntValue("userId"), ContactEndpoints::clickToDial);
        }
    }

    static Object addressBook(Backend.Req r) throws IOException {
        JSONObject role = r.role();
        JSONArray groups = new JSONArray();
        groups.add(group(r.store, "t" + r.store.object("school").getString("schoolId"), "全体老师", TEACHERS));
        for (JSONObject c : r.store.classesOf(role)) {
            groups.add(group(r.store, "p" + c.getString("classId"), c.getString("className") + "家长", PARENTS));
            groups.add(group(r.store, c.getString("classId"), c.getString("className"), CLASS_GROUP));
        }
        JSONObject o = Backend.ok();
        o.put("dt", System.currentTimeMillis());
        o.put("items", groups);
        o.put("resultState", 1);
        o.put("resultMsg", o.getString("msg"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
        }
        return new Backend.Raw("application/octet-stream", bytes.toByteArray());
    }

    /** A ContactsGroups record with its members (contactsGroupsList). */
    static JSONObject group(Backend.Store store, String id, String name, int type) {
        JSONArray members = new JSONArray();
        for (JSONObject role : membersOf(store, id, type)) {
            members.add(contact(store, role, id));
        }
        JSONObject g = new JSONObject();
        g.put("id", id);
        g.put("name", name);
        g.put("type", type);
        g.put("jid", ImEndpoints.groupJid(id));
        g.put("thumb", "");
        g.put("count", members.size());
        g.put("contactsGroupsList", members);
        return g;
    }

    /** The roles a group stands for: every teacher, a class's parents, or a class's teachers and parents. */
    static List<JSONObject> membersOf(Backend.Store store, String id, int type) {
        List<JSONObject> out = new ArrayList<>();
        String classId = type == PARENTS && id.startsWith("p") ? id.substring(1) : id;
        for (Object o : store.list("roles")) {
            JSONObject role = (JSONObject) o;
            boolean inClass = false;
            for (JSONObject c : store.classesOf(role)) {
                inClass |= classId.equals(c.getString("classId"));
            }
            int userType = role.getIntValue("userType");
            if (type == TEACHERS && userType == 1 || type == PARENTS && userType == 2 && inClass
                    || type == CLASS_GROUP && inClass) {
                out.add(role);
            }
        }
        return out;
    }

    /** A ContactsInformation record for one role. */
    static JSONObject contact(Backend.Store store, JSONObject role, String groupId) {
        JSONObject account = store.find("accounts", "accountId", role.get("accountId"));
        JSONObject c = new JSONObject();
        c.put("id", role.getIntValue("userId"));
        c.put("type", role.getIntValue("userType"));
        c.put("name", role.getString("userName"));
        c.put("phone", account == null ? "" : account.getString("phone"));
        c.put("avatar", role.getString("avatarThumb"));
        c.put("avatarThumb", role.getString("avatarThumb"));
        c.put("jid", ImEndpoints.userJid(role.getIntValue("userType"), role.getIntValue("userId")));
        c.put("groupIds", groupId);
        c.put("studentId", role.getIntValue("studentId"));
        c.put("ctd", Backend.BASE_URL + "/ctd/" + role.getIntValue("userId"));
        return c;
    }

    static Object groupMembers(Backend.Req r) {
        r.role();
        String id = r.s("groupId");
        JSONArray users = new JSONArray();
        for (JSONObject role : membersOf(r.store, id == null ? "" : id, CLASS_GROUP)) {
            JSONObject u = new JSONObject();
            u.put("name", role.getString("userName"));
            u.put("avatarThumb", role.getString("avatarThumb"));
            users.add(u);
        }
        JSONObject o = Backend.ok();
        o.put("users", users);
        return o;
    }

    /** Records the call request (caller, callee, both phones); the exchange then rings both phones. */
    static Object clickToDial(Backend.Req r) {
        JSONObject caller = r.role();
        JSONObject callee = r.store.find("roles", "userId", r.cmd);
        JSONObject from = r.store.find("accounts", "accountId", caller.get("accountId"));
        JSONObject to = callee == null ? null : r.store.find("accounts", "accountId", callee.get("accountId"));
        if (to == null || to.getString("phone") == null || to.getString("phone").isEmpty()) {
            return Backend.fail("对方没有登记电话号码");
        }
        if (to == from) {
            return Backend.fail("不能呼叫自己");
        }
        JSONObject call = new JSONObject();
        call.put("callerId", caller.getIntValue("userId"));
        call.put("callerPhone", from.getString("phone"));
        call.put("calleeId", r.cmd);
        call.put("calleePhone", to.getString("phone"));
        call.put("dt", System.currentTimeMillis());
        r.store.list("ctdCalls").add(call);
        return Backend.ok("正在为您接通" + callee.getString("userName"));
    }
}
