/*
 * STAND-IN for SQLCipher's net.sqlcipher.database.SQLiteDatabase. SQLCipher ships only Android native
 * libraries, which don't load on the JVM, so this wraps Android's own SQLite database: there is NO
 * encryption. Only the members the app calls, plus the handle the ORMLite open helper needs.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * SQLCipher loads its native libraries here; Android's SQLite needs nothing loaded.
     */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    /**
     * The Android database under this stand-in, for the ORMLite connection source.
     */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return database;
    }
}
