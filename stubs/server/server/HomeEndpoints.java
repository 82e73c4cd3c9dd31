/*
 * STAND-IN (backend, see Backend.java): the home tab's endpoints of the school's server. The three feeds share
 * one store list "feeds" (feed 100 homeland circle /moment/1003xx, 200 lesson plans /notice/1005xx, 300 baby
 * cookbook /garden/1004xx: list, like, comment, publish, delete, about-me, detail), growth records /health/1006xx
 * ("growthRecords") and attendance /attendance/1007xx. Attendance starts from the seed's "punches" (times of day),
 * which become today's punches when the backend starts; marked leave is kept in "attendanceLeaves".
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeEndpoints {
    /** Arrivals after this minute of the day are late, leavings before this one are early. */
    static final int ARRIVE_BY = 8 * 60 + 30;
    static final int LEAVE_FROM = 16 * 60 + 30;

    static void register(Backend b) {
        feed(b, "moment", 100, 1003);
        feed(b, "notice", 200, 1005);
        feed(b, "garden", 300, 1004);
        b.on("health", 100601, HomeEndpoints::saveGrowth);
        b.on("health", 100602, HomeEndpoints::classesWithStudents);
        b.on("health", 100603, HomeEndpoints::growthList);
        b.on("attendance", 100701, HomeEndpoints::classSummary);
        b.on("attendance", 100702, HomeEndpoints::markLeave);
        b.on("attendance", 100703, HomeEndpoints::childDay);
        todaysPunches(b.store);
    }

    // ---- feeds ----

    static void feed(Backend b, String area, int type, int prefix) {
        b.on(area, prefix * 100 + 1, r -> {
            List<JSONObject> visible = new ArrayList<>();
            JSONObject role = r.role();
            for (Object o : r.store.list("feeds")) {
                JSONObject item = (JSONObject) o;
                if (item.getIntValue("feed") == type && canSee(r, role, item)) {
                    visible.add(item);
                }
            }
            JSONArray items = new JSONArray();
            for (JSONObject item : page(visible, r.l("dt"), r.i("pullType"), r.i("size"), "dt")) {
                items.add(view(item, role));
            }
            return withItems(items);
        });
        b.on(area, prefix * 100 + 2, r -> {
            JSONObject role = r.role();
            JSONObject item = post(r, role, type);
            JSONArray likes = item.getJSONArray("likes");
            removeBy(likes, role.getIntValue("userId"));
            if (r.i("isLike") == 1) {
                JSONObject like = by(role);
                likes.add(like);
            }
            return Backend.ok(r.i("isLike") == 1 ? "点赞成功" : "取消点赞成功");
        });
        b.on(area, prefix * 100 + 3, r -> {
            JSONObject role = r.role();
            JSONObject comment = by(role);
            comment.put("content", r.s("content"));
            post(r, role, type).getJSONArray("comments").add(comment);
            return Backend.ok("评论成功");
        });
        b.on(area, prefix * 100 + 4, r -> publish(r, type));
        b.on(area, prefix * 100 + 5, r -> {
            JSONObject role = r.role();
            JSONObject item = post(r, role, type);
            if (item.getIntValue("userId") != role.getIntValue("userId")) {
                return Backend.fail("只能删除自己发布的内容");
            }
            r.store.list("feeds").remove(item);
            return Backend.ok("删除成功");
        });
        b.on(area, prefix * 100 + 6, r -> aboutMe(r, type));
        b.on(area, prefix * 100 + 7, r -> {
            JSONObject role = r.role();
            JSONObject o = view(post(r, role, type), role);
            o.putAll(Backend.ok());
            return o;
        });
    }

    static Object publish(Backend.Req r, int type) {
        JSONObject role = r.role();
        List<String> own = new ArrayList<>();
        for (JSONObject c : r.store.classesOf(role)) {
            own.add(c.getString("classId"));
        }
        JSONArray classIds = new JSONArray();
        String sent = r.s("classIds");
        for (String id : (sent == null ? "" : sent).split(",")) {
            if (!id.trim().isEmpty()) {
                if (!own.contains(id.trim())) {
                    return Backend.fail("不能发布到其他班级");
                }
                classIds.add(id.trim());
            }
        }
        if (classIds.isEmpty()) {
            classIds.addAll(own);
        }
        if (classIds.isEmpty()) {
            return Backend.fail("没有可发布的班级");
        }
        JSONArray images = new JSONArray();
        JSONArray sentImages = r.body.getJSONArray("images");
        for (Object o : sentImages == null ? new JSONArray() : sentImages) {
            JSONObject image = new JSONObject();
            image.put("original", ((JSONObject) o).getString("original"));
            image.put("thumb", ((JSONObject) o).getString("thumb"));
            images.add(image);
        }
        String content = r.s("content");
        if ((content == null || content.isEmpty()) && images.isEmpty()) {
            return Backend.fail("内容不能为空");
        }
        JSONObject item = by(role);
        item.put("id", r.store.nextId());
        item.put("feed", type);
        item.put("content", content == null ? "" : content);
        item.put("dt", r.l("dt") > 0 ? r.l("dt") : System.currentTimeMillis());
        item.put("classIds", classIds);
        item.put("images", images);
        item.put("likes", new JSONArray());
        item.put("comments", new JSONArray());
        r.store.list("feeds").add(item);
        return Backend.ok("发布成功");
    }

    /** Likes and comments by others on the caller's own posts of one feed, newest first, paged by topicDt. */
    static Object aboutMe(Backend.Req r, int type) {
        JSONObject role = r.role();
        int me = role.getIntValue("userId");
        List<JSONObject> events = new ArrayList<>();
        for (Object o : r.store.list("feeds")) {
            JSONObject item = (JSONObject) o;
            if (item.getIntValue("feed") != type || item.getIntValue("userId") != me) {
                continue;
            }
            JSONArray images = item.getJSONArray("images");
            for (String kind : new String[]{"likes", "comments"}) {
                for (Object e : item.getJSONArray(kind)) {
                    JSONObject by = (JSONObject) e;
                    if (by.getIntValue("userId") == me) {
                        continue;
                    }
                    JSONObject ev = new JSONObject();
                    ev.put("id", item.get("id"));
                    ev.put("type", kind.equals("likes") ? 2 : 1);
                    ev.put("dt", by.get("dt"));
                    ev.put("topicDt", by.get("dt"));
                    ev.put("comment", by.getString("content") == null ? "" : by.getString("content"));
                    ev.put("userName", by.get("userName"));
                    ev.put("userIcon", by.get("userIcon"));
                    ev.put("content", item.get("content"));
                    ev.put("image", images.isEmpty() ? null : images.get(0));
                    events.add(ev);
                }
            }
        }
        JSONArray items = new JSONArray();
        items.addAll(page(events, r.l("dt"), r.i("pullType"), r.i("size"), "topicDt"));
        return withItems(items);
    }

    /** The post of this feed with the request's id, if the caller may see it. */
    static JSONObject post(Backend.Req r, JSONObject role, int type) {
        JSONObject item = r.store.find("feeds", "id", r.i("id"));
        if (item == null || item.getIntValue("feed") != type || !canSee(r, role, item)) {
            throw new Backend.Refused("该内容不存在或已删除");
        }
        return item;
    }

    static boolean canSee(Backend.Req r, JSONObject role, JSONObject item) {
        if (item.getIntValue("userId") == role.getIntValue("userId")) {
            return true;
        }
        for (JSONObject c : r.store.classesOf(role)) {
            if (item.getJSONArray("classIds").contains(c.getString("classId"))) {
                return true;
            }
        }
        return false;
    }

    /** A feed item as the app reads it (HomelandCircleBean / LessonBean). */
    static JSONObject view(JSONObject item, JSONObject role) {
        JSONObject v = new JSONObject();
        for (String key : new String[]{"id", "userId", "userName", "userIcon", "content", "dt", "images"}) {
            v.put(key, item.get(key));
        }
        JSONArray likeUsers = new JSONArray();
        int isLike = 0;
        for (Object o : item.getJSONArray("likes")) {
            JSONObject like = (JSONObject) o;
            JSONObject u = new JSONObject();
            u.put("userId", like.get("userId"));
            u.put("userName", like.get("userName"));
            likeUsers.add(u);
            isLike |= like.getIntValue("userId") == role.getIntValue("userId") ? 1 : 0;
        }
        JSONArray comments = new JSONArray();
        for (Object o : item.getJSONArray("comments")) {
            JSONObject c = (JSONObject) ((JSONObject) o).clone();
            c.remove("userId");
            comments.add(c);
        }
        v.put("isLike", isLike);
        v.put("likeUsers", likeUsers);
        v.put("comments", comments);
        return v;
    }

    /** userId, userName, userIcon of the caller and the time now: the start of a like, comment or post. */
    static JSONObject by(JSONObject role) {
        JSONObject o = new JSONObject();
        o.put("userId", role.getIntValue("userId"));
        o.put("userName", role.getString("userName"));
        o.put("userIcon", role.getString("avatarThumb"));
        o.put("dt", System.currentTimeMillis());
        return o;
    }

    static void removeBy(JSONArray list, int userId) {
        list.removeIf(o -> ((JSONObject) o).getIntValue("userId") == userId);
    }

    /**
     * Newest first; pullType 1: the newest (dt 0) or those newer than the cursor, pullType 2: those older than it;
     * at most size.
     */
    static List<JSONObject> page(List<JSONObject> all, long cursor, int pullType, int size, String key) {
        all.sort((a, b) -> Long.compare(b.getLongValue(key), a.getLongValue(key)));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all) {
            long t = o.getLongValue(key);
            boolean wanted = pullType == 2 ? t < cursor : cursor == 0 || t > cursor;
            if (wanted && out.size() < (size > 0 ? size : 10)) {
                out.add(o);
            }
        }
        return out;
    }

    static JSONObject withItems(JSONArray items) {
        JSONObject o = Backend.ok();
        o.put("items", items);
        return o;
    }

    // ---- growth records ----

    /** The student a growth request is about: the sent studentId in a teacher's classes, or a parent's child (0). */
    static JSONObject student(Backend.Req r, JSONObject role) {
        long id = r.l("studentId");
        JSONObject child = r.store.find("students", "studentId", id == 0 ? role.get("studentId") : id);
        if (child != null) {
            for (JSONObject c : r.store.classesOf(role)) {
                if (c.getString("classId").equals(child.getString("classId"))) {
                    return child;
                }
            }
        }
        throw new Backend.Refused("没有这个学生");
    }

    static Object saveGrowth(Backend.Req r) {
        JSONObject role = r.role();
        JSONObject child = student(r, role);
        JSONObject record = new JSONObject();
        record.put("studentId", child.get("studentId"));
        record.put("userType", role.getIntValue("userType"));
        record.put("userName", role.getString("userName"));
        record.put("dt", r.l("dt") > 0 ? r.l("dt") : System.currentTimeMillis());
        record.put("remark", r.s("remark"));
        for (String key : new String[]{"activities", "meal", "polite", "mood", "sleep"}) {
            record.put(key, r.i(key));
        }
        r.store.list("growthRecords").add(record);
        return Backend.ok("发送成功");
    }

    static Object classesWithStudents(Backend.Req r) {
        JSONArray items = new JSONArray();
        for (JSONObject c : r.store.classesOf(r.role())) {
            JSONObject v = (JSONObject) c.clone();
            JSONArray students = new JSONArray();
            for (Object o : r.store.list("students")) {
                JSONObject s = (JSONObject) o;
                if (s.getString("classId").equals(c.getString("classId"))) {
                    JSONObject st = new JSONObject();
                    st.put("studentId", s.get("studentId"));
                    st.put("studentName", s.get("studentName"));
                    st.put("studentThumb", s.get("studentThumb"));
                    students.add(st);
                }
            }
            v.put("items", students);
            items.add(v);
        }
        return withItems(items);
    }

    static Object growthList(Backend.Req r) {
        JSONObject child = student(r, r.role());
        List<JSONObject> records = new ArrayList<>();
        for (Object o : r.store.list("growthRecords")) {
            if (((JSONObject) o).getLongValue("studentId") == child.getLongValue("studentId")) {
                records.add((JSONObject) o);
            }
        }
        JSONArray items = new JSONArray();
        items.addAll(page(records, r.l("dt"), r.i("pullType"), r.i("size"), "dt"));
        return withItems(items);
    }

    // ---- attendance ----

    /** Turns the seed's punches (a time of day each) into today's punches. */
    static void todaysPunches(Backend.Store store) {
        JSONArray records = store.list("attendanceRecords");
        for (Object o : store.list("punches")) {
            JSONObject p = (JSONObject) o;
            String[] hm = p.getString("time").split(":");
            Calendar c = dayStart(System.currentTimeMillis());
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            JSONObject rec = (JSONObject) p.clone();
            rec.put("time", c.getTimeInMillis());
            records.add(rec);
        }
    }

    static Calendar dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static boolean sameDay(long a, long b) {
        return dayStart(a).getTimeInMillis() == dayStart(b).getTimeInMillis();
    }

    static JSONObject punch(Backend.Store store, Object studentId, int goOrLeave, long day) {
        for (Object o : store.list("attendanceRecords")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("studentId").equals(String.valueOf(studentId)) && p.getIntValue("goOrLeave") == goOrLeave
                    && sameDay(p.getLongValue("time"), day)) {
                return p;
            }
        }
        return null;
    }

    static boolean onLeave(Backend.Store store, Object studentId, int goOrLeave, long day) {
        for (Object o : store.list("attendanceLeaves")) {
            JSONObject l = (JSONObject) o;
            if (l.getString("studentId").equals(String.valueOf(studentId)) && l.getIntValue("goOrLeave") == goOrLeave
                    && sameDay(l.getLongValue("dt"), day)) {
                return true;
            }
        }
        return false;
    }

    /** 0 normal, 1 late, 2 left early. */
    static int punchType(JSONObject p) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(p.getLongValue("time"));
        int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        if (p.getIntValue("goOrLeave") == 1) {
            return minute > ARRIVE_BY ? 1 : 0;
        }
        return minute < LEAVE_FROM ? 2 : 0;
    }

    /** 1 normal, 2 low, 3 moderate, 4 high fever, 0 abnormal (too low to be right). */
    static int temperatureType(float t) {
        return t < 35f ? 0 : t < 37.3f ? 1 : t < 38f ? 2 : t < 39f ? 3 : 4;
    }

    static Object classSummary(Backend.Req r) {
        JSONObject role = r.role();
        String classId = r.s("selectClassId");
        boolean mine = false;
        for (JSONObject c : r.store.classesOf(role)) {
            mine |= c.getString("classId").equals(classId);
        }
        if (!mine) {
            return Backend.fail("不是您的班级");
        }
        JSONArray items = new JSONArray();
        for (int goOrLeave = 1; goOrLeave <= 2; goOrLeave++) {
            JSONArray normal = new JSONArray(), late = new JSONArray(), noSign = new JSONArray(), unusual = new JSONArray();
            for (Object o : r.store.list("students")) {
                JSONObject s = (JSONObject) o;
                if (!s.getString("classId").equals(classId)) {
                    continue;
                }
                JSONObject p = punch(r.store, s.get("studentId"), goOrLeave, r.l("dt"));
                JSONObject a = new JSONObject();
                a.put("userName", s.get("studentName"));
                a.put("icNumber", s.get("icNumber"));
                a.put("dt", p == null ? 0 : p.getLongValue("time"));
                if (p == null) {
                    a.put("type", onLeave(r.store, s.get("studentId"), goOrLeave, r.l("dt")) ? 4 : 5);
                    noSign.add(a);
                    continue;
                }
                a.put("type", punchType(p));
                (punchType(p) == 0 ? normal : late).add(a);
                if (temperatureType(p.getFloatValue("temperature")) != 1) {
                    JSONObject u = (JSONObject) a.clone();
                    u.put("type", 6);
                    unusual.add(u);
                }
            }
            JSONObject bean = new JSONObject();
            bean.put("goOrLeave", goOrLeave);
            bean.put("normalCount", normal.size());
            bean.put("normalInfos", normal);
            bean.put("lateCount", late.size());
            bean.put("lateInfos", late);
            bean.put("noSignCount", noSign.size());
            bean.put("noSignInfos", noSign);
            bean.put("unusualCount", unusual.size());
            bean.put("unusualInfos", unusual);
            items.add(bean);
        }
        return withItems(items);
    }

    static Object markLeave(Backend.Req r) {
        JSONObject role = r.role();
        List<String> own = new ArrayList<>();
        for (JSONObject c : r.store.classesOf(role)) {
            own.add(c.getString("classId"));
        }
        List<JSONObject> marked = new ArrayList<>();
        for (String ic : (r.s("icNumber") == null ? "" : r.s("icNumber")).split(",")) {
            JSONObject s = r.store.find("students", "icNumber", ic.trim());
            if (s == null || !own.contains(s.getString("classId"))) {
                return Backend.fail("没有这个学生: " + ic);
            }
            marked.add(s);
        }
        for (JSONObject s : marked) {
            JSONObject leave = new JSONObject();
            leave.put("studentId", s.get("studentId"));
            leave.put("goOrLeave", r.i("goOrLeave"));
            leave.put("dt", r.l("dt"));
            r.store.list("attendanceLeaves").add(leave);
        }
        return Backend.ok("已标记请假");
    }

    static Object childDay(Backend.Req r) {
        JSONObject role = r.role();
        JSONObject child = r.store.find("students", "studentId", role.get("studentId"));
        if (child == null) {
            return Backend.fail("没有孩子的考勤信息");
        }
        JSONArray items = new JSONArray();
        for (int goOrLeave = 1; goOrLeave <= 2; goOrLeave++) {
            JSONObject p = punch(r.store, child.get("studentId"), goOrLeave, r.l("dt"));
            if (p != null) {
                JSONObject a = new JSONObject();
                a.put("goOrLeave", goOrLeave);
                a.put("time", p.getLongValue("time"));
                a.put("type", punchType(p));
                a.put("temperature", p.getFloatValue("temperature"));
                a.put("temperatureType", temperatureType(p.getFloatValue("temperature")));
                a.put("image", p.getString("image") == null ? "" : p.getString("image"));
                a.put("deviceId", p.getString("deviceId"));
                a.put("hasVideo", p.getString("deviceId") == null ? 0 : 1);
                items.add(a);
            }
        }
        if (items.isEmpty()) {
            return Backend.fail("当天没有考勤数据");
        }
        JSONObject o = withItems(items);
        o.put("icNumber", child.get("icNumber"));
        return o;
    }
}
