/*
 * Lazily created singleton over the private SharedPreferences file app_prefs. Getters read with a
 * default, and setters write through apply, so new values are visible at once and reach disk
 * later. Session, account id and password have named accessors over fixed keys. Other code uses
 * getString and getBoolean with its own keys, such as islogin from the login screen.
 */
package cn.torsalio.kindergarten.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.torsalio.kindergarten.base.ZjmApplication;

/**
 * App-wide settings kept in one SharedPreferences file: session, saved account, and the plain
 * key/value entries the screens and services store.
 */
public class AppPrefs {
    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_SESSION = "session";
    private static final String KEY_ACCOUNT_ID = "accountId";
    private static final String KEY_PASSWORD = "password";

    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads can't build two instances. The first call needs ZjmApplication's
     * context to be available.
     */
    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs(ZjmApplication.getContext());
        }
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setString(String key, String value) {
        // apply returns before the disk write, but a get right after already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getSession() {
        // A missing key reads as the empty string rather than null, so callers test with isEmpty.
        return prefs.getString(KEY_SESSION, "");
    }

    public void setSession(String session) {
        setString(KEY_SESSION, session);
    }

    public String getAccountId() {
        return prefs.getString(KEY_ACCOUNT_ID, "");
    }

    public void setAccountId(String accountId) {
        setString(KEY_ACCOUNT_ID, accountId);
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        setString(KEY_PASSWORD, password);
    }

    /** Removes every entry, session and saved account included. */
    public void clear() {
        // This also removes islogin, which then reads false, so LoginActivity shows the form on
        // its next start.
        prefs.edit().clear().apply();
    }
}
