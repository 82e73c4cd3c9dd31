/*
 * STAND-IN (backend, see Backend.java): the account endpoints of the school's server, /account/1001xx and
 * /report/10017 (the IM connection settings).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AccountEndpoints {
    /** phone -> the verify code last issued for it */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** IM token -> "userType_userId" */
    public static final Map<String, String> IM_TOKENS = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        b.on("account", 100101, AccountEndpoints::login);
        b.on("account", 100102, AccountEndpoints::sendCode);
        b.on("account", 100103, AccountEndpoints::password);
        b.on("account", 100106, AccountEndpoints::version);
        b.on("account", 100107, r -> {
            r.store.sessions.remove(r.session == null ? "" : r.session);
            return Backend.ok("已退出登录");
        });
        b.on("account", 100108, r -> {
            JSONObject o = Backend.ok();
            JSONArray items = new JSONArray();
            for (JSONObject c : r.store.classesOf(r.role())) {
                items.add(c);
            }
            o.put("items", items);
            return o;
        });
        b.on("report", 10017, AccountEndpoints::imSettings);
    }

    static Object login(Backend.Req r) {
        JSONObject account = r.store.find("accounts", "username", r.s("username"));
        if (account == null || !account.getString("password").equals(r.s("password"))) {
            return Backend.fail("用户名或密码错误");
        }
        JSONArray roles = new JSONArray();
        boolean hasDefault = false;
        for (JSONObject role : r.store.rolesOf(account.getIntValue("accountId"))) {
            JSONObject v = r.store.roleView(role);
            v.put("isDefault", !hasDefault && role.getIntValue("isDefault") == 1 ? 1 : 0);
            hasDefault |= v.getIntValue("isDefault") == 1;
            v.remove("classIds");
            roles.add(v);
        }
        if (roles.isEmpty()) {
            return Backend.fail("该账号没有可用的身份");
        }
        if (!hasDefault) {
            roles.getJSONObject(0).put("isDefault", 1);
        }
        JSONObject o = Backend.ok("登录成功");
        o.put("session", r.store.newSession(account.getIntValue("accountId")));
        o.put("items", roles);
        return o;
    }

    static Object sendCode(Backend.Req r) {
        String phone = r.s("phoneNumber");
        if (r.store.find("accounts", "phone", phone) == null) {
            return Backend.fail("该手机号未注册");
        }
        // In this stub the code reaches no phone: it is printed to standard output and kept in
        // CODES, while the reply still says it was sent; the school's server sends it to the
        // phone.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        System.out.println("backend: verify code for " + phone + " is " + code);
        return Backend.ok("验证码已发送");
    }

    /** type 1: reset with the verify code; type 2: change with the old password (logged in). */
    static Object password(Backend.Req r) {
        String newPassword = r.s("passwordNew");
        if (newPassword == null || newPassword.isEmpty()) {
            return Backend.fail("新密码不能为空");
        }
        JSONObject account;
        if (r.i("type") == 1) {
            account = r.store.find("accounts", "phone", r.s("account"));
            String code = CODES.get(String.valueOf(r.s("account")));
            if (account == null || code == null || !code.equals(r.s("authCode"))) {
                return Backend.fail("验证码错误");
            }
            CODES.remove(r.s("account"));
        } else {
            account = r.account();
            if (account == null || !account.getString("accountId").equals(r.s("accountid"))) {
                return Backend.fail("请先登录");
            }
            if (!account.getString("password").equals(r.s("passwordOld"))) {
                return Backend.fail("原密码错误");
            }
        }
        account.put("password", newPassword);
        return Backend.ok("密码修改成功，请重新登录");
    }

    static Object version(Backend.Req r) {
        JSONObject v = r.store.object("version");
        JSONObject o = Backend.ok();
        boolean newer = v != null && compare(v.getString("latest"), r.s("appVersion")) > 0;
        o.put("hasNew", newer);
        o.put("isHardUpgrade", newer ? v.getIntValue("isHardUpgrade") : 0);
        o.put("updateMsg", newer ? v.getString("updateMsg") : "");
        o.put("downUrl", newer ? Backend.BASE_URL + v.getString("file") : "");
        return o;
    }

    private static int compare(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    /** The IM connection settings for the caller: the broker and the IM API on this machine. */
    static Object imSettings(Backend.Req r) {
        JSONObject role = r.role();
        String user = role.getString("userType") + "_" + role.getString("userId");
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        IM_TOKENS.put(token, user);
        JSONObject o = Backend.ok();
        // Every host named here is on this machine (this backend and its broker), and one random
        // token is given as both pwd and token, with the caller's userType_userId as clientId; the
        // school's server names its own IM service.
        o.put("host", Backend.BROKER_HOST);
        o.put("port", String.valueOf(Backend.BROKER_PORT));
        o.put("domain", Backend.IM_API_HOST);
        o.put("account", r.store.object("school").getString("areaAbb"));
        o.put("pwd", token);
        o.put("clientId", user);
        o.put("token", token);
        return o;
    }
}
