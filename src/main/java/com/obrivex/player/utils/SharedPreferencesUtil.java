/*
 * Wraps the private "user" preferences file so callers read and write a few string values by fixed
 * keys: current snapshot, notice, used and total flow, and message id. Every getter returns an
 * empty string when its key was never written.
 */
package com.obrivex.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public String getSnap() {
        return sp.getString("current", "");
    }

    public void putSnap(String str) {
        // commit saves synchronously on the calling thread, and its success result is ignored.
        sp.edit().putString("current", str).commit();
    }

    public void putNotice(String notice) {
        sp.edit().putString("notice", notice).commit();
    }

    public void putUsedFlow(String flow) {
        sp.edit().putString("flow", flow).commit();
    }

    public String getUsedFlow() {
        return sp.getString("flow", "");
    }

    public void putTotalFlow(String flow) {
        sp.edit().putString("total_flow", flow).commit();
    }

    public String getTotalFlow() {
        return sp.getString("total_flow", "");
    }

    public String getNotice() {
        return sp.getString("notice", "");
    }

    public void putMsgId(String msgId) {
        sp.edit().putString("msgid", msgId).commit();
    }

    public String getMsgId() {
        return sp.getString("msgid", "");
    }
}
