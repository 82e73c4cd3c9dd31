/*
 * STAND-IN (backend, see Backend.java): the me tab's endpoints of the school's server: the album (/account/100104,
 * 100109), the avatar (100105), a teacher's subjects (100110), a child's birthday and parents' names (100111, 100112).
 * The update check (100106) and its file are in AccountEndpoints and files/app.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MeEndpoints {

    static void register(Backend b) {
        b.on("account", 100104, MeEndpoints::album);
        b.on("account", 100105, MeEndpoints::avatar);
        b.on("account", 100109, MeEndpoints::collect);
        b.on("account", 100110, MeEndpoints::subjects);
        b.on("account", 100111, MeEndpoints::studentInfo);
        b.on("account", 100112, MeEndpoints::updateRelation);
    }

    /** Whose album: the caller's role. */
    private static String owner(JSONObject role) {
        return role.getString("userType") + "_" + role.getString("userId");
    }

    /** The caller's album, newest first: pullType 1 the first page, 2 the page older than dt. */
    static Object album(Backend.Req r) {
        String owner = owner(r.role());
        long cursor = r.l("dt");
        int size = r.i("size") > 0 ? r.i("size") : 30;
        List<JSONObject> photos = new ArrayList<>();
        synchronized (r.store) {
            for (Object o : r.store.list("albums")) {
                JSONObject p = (JSONObject) o;
                if (owner.equals(p.getString("owner"))
                        && (r.i("pullType") != 2 || cursor == 0 || p.getLongValue("dt") < cursor)) {
                    photos.add(p);
                }
            }
        }
        photos.sort((a, b) -> Long.compare(b.getLongValue("dt"), a.getLongValue("dt")));
        JSONArray items = new JSONArray();
        for (JSONObject p : photos.subList(0, Math.min(size, photos.size()))) {
            JSONObject v = (JSONObject) p.clone();
            v.remove("owner");
            items.add(v);
        }
        JSONObject o = Backend.ok();
        o.put("items", items);
        return o;
    }

    /** type 1: adds the picture at thumbUrl to the caller's album; type 2: removes album photo thumbId. */
    static Object collect(Backend.Req r) {
        String owner = owner(r.role());
        synchronized (r.store) {
            JSONArray album = r.store.list("albums");
            if (r.i("type") == 1) {
                String url = r.s("thumbUrl");
                if (url == null || url.isEmpty()) {
                    return Backend.fail("没有图片");
                }
                JSONObject p = new JSONObject();
                p.put("owner", owner);
                p.put("thumbId", r.store.nextId());
                p.put("thumb", url);
                p.put("original", url);
                p.put("desc", "");
                p.put("dt", System.currentTimeMillis());
                album.add(p);
                return Backend.ok("已收藏到相册");
            }
            for (int i = 0; i < album.size(); i++) {
                JSONObject p = album.getJSONObject(i);
                if (owner.equals(p.getString("owner")) && p.getIntValue("thumbId") == r.i("thumbId")) {
                    album.remove(i);
                    return Backend.ok("已从相册移除");
                }
            }
        }
        return Backend.fail("相册里没有这张照片");
    }

    /** Saves the uploaded picture as the caller's avatar. */
    static Object avatar(Backend.Req r) {
        JSONObject account = r.account();
        if (account == null || !account.getString("accountId").equals(r.s("accountId"))) {
            return Backend.fail("请先登录");
        }
        String thumb = r.s("thumb");
        if (thumb == null || thumb.isEmpty()) {
            return Backend.fail("没有头像图片");
        }
        JSONObject role = r.role();
        role.put("avatarThumb", thumb);
        role.put("avatarOriginal", r.s("original"));
        return Backend.ok("头像已更新");
    }

    /** The subjects the calling teacher teaches. */
    static Object subjects(Backend.Req r) {
        JSONObject role = r.role();
        JSONArray items = new JSONArray();
        for (Object o : r.store.list("subjects")) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("userId") == role.getIntValue("userId")) {
                JSONObject v = new JSONObject();
                v.put("subjectName", s.getString("subjectName"));
                items.add(v);
            }
        }
        JSONObject o = Backend.ok();
        o.put("dt", System.currentTimeMillis());
        o.put("items", items);
        return o;
    }

    /** The caller's child's record (birthday, parents' names), created empty on first use. */
    private static JSONObject child(Backend.Req r) {
        JSONObject student = r.store.find("students", "studentId", r.role().get("studentId"));
        if (student == null || !student.getString("stuSequence").equals(r.s("stuSequence"))) {
            throw new Backend.Refused("不是您的孩子");
        }
        synchronized (r.store) {
            JSONObject info = r.store.find("studentInfo", "stuSequence", r.s("stuSequence"));
            if (info == null) {
                info = new JSONObject();
                info.put("stuSequence", r.s("stuSequence"));
                info.put("birthday", 0);
                info.put("items", new JSONArray());
                r.store.list("studentInfo").add(info);
            }
            return info;
        }
    }

    static Object studentInfo(Backend.Req r) {
        JSONObject info = child(r);
        JSONObject o = Backend.ok();
        o.put("birthday", info.getLongValue("birthday"));
        o.put("items", info.getJSONArray("items"));
        return o;
    }

    /** type 1: the birthday (updateDate); type 2: the name (updateName) of relationShip 1 (father) or 2 (mother). */
    static Object updateRelation(Backend.Req r) {
        JSONObject info = child(r);
        synchronized (r.store) {
            if (r.i("type") == 1) {
                if (r.l("updateDate") <= 0) {
                    return Backend.fail("请选择出生日期");
                }
                info.put("birthday", r.l("updateDate"));
                return Backend.ok("出生日期已保存");
            }
            String name = r.s("updateName");
            int relation = r.i("relationShip");
            if (name == null || name.trim().isEmpty() || (relation != 1 && relation != 2)) {
                return Backend.fail("请输入姓名");
            }
            JSONArray items = info.getJSONArray("items");
            for (int i = 0; i < items.size(); i++) {
                if (items.getJSONObject(i).getIntValue("relationShip") == relation) {
                    items.remove(i);
                    break;
                }
            }
            JSONObject item = new JSONObject();
            item.put("relationShip", relation);
            item.put("name", name.trim());
            items.add(item);
        }
        return Backend.ok("姓名已保存");
    }
}
