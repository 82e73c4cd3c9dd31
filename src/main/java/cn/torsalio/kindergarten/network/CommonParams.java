package cn.torsalio.kindergarten.network;

import android.content.Context;

import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.utils.AppPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every request carries so that the server knows the caller: the session and the current role.
 * They are built on every call, so a new login or a role switch shows in the next request.
 */
public class CommonParams {

    public static CommonParams instance;

    public static CommonParams getInstance() {
        if (instance == null) {
            instance = new CommonParams();
        }
        return instance;
    }

    public Map<String, Object> getCommonParams(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("session", AppPrefs.getInstance().getSession());
        Role role = ZjmApplication.getInstance().getRole();
        if (role != null) {
            map.put("userId", role.getUserId());
            map.put("userType", role.getUserType());
        }
        return map;
    }

    public Map<String, Object> getParams(Context context) {
        return getCommonParams(context);
    }
}
