/*
 * STAND-IN for the app's ORMLite OpenHelperManager on SQLCipher (no registry serves it): keeps one open
 * helper for the whole app, built through its (Context) constructor. Only the members the app calls.
 */
package cn.torsalio.kindergarten.db.ormlite.android.apptools;

import android.content.Context;

import java.lang.reflect.Constructor;

public class OpenHelperManager {

    private static OrmLiteSqliteOpenHelper helper;

    public static synchronized <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context,
                                                                              Class<T> openHelperClass) {
        if (helper == null) {
            try {
                Constructor<T> constructor = openHelperClass.getConstructor(Context.class);
                helper = constructor.newInstance(context.getApplicationContext());
            } catch (Exception e) {
                throw new IllegalStateException("Could not construct " + openHelperClass, e);
            }
        }
        @SuppressWarnings("unchecked")
        T castHelper = (T) helper;
        return castHelper;
    }

    /**
     * Forgets the helper without closing it; the next getHelper builds a new one.
     */
    public static synchronized void setHelperNull() {
        helper = null;
    }
}
