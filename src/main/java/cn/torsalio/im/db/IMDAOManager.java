/*
 * Keeps received IM messages in a local SQLite table keyed by muuid. It is one shared helper built
 * on the application context. saveMessage reports whether a row was actually added, which lets
 * callers tell new messages from repeats. selectMessageByMuuid reads a row back into an
 * IMMessageEntity, and deleteAllMessages empties the table. The data methods are synchronized on
 * the shared instance, so calls from different threads run one at a time.
 */
package cn.torsalio.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.torsalio.im.db.model.IMMessageEntity;

/** The SDK's own store of received messages, one row per muuid (a repeated muuid is not stored). */
public class IMDAOManager extends SQLiteOpenHelper {
    private static final String TABLE = "im_message";
    /**
     * Replaced only when a call arrives with a different application context; until then every
     * caller shares this instance and its open database.
     */
    private static IMDAOManager instance;

    private IMDAOManager(Context context) {
        // Version 1 with an empty onUpgrade, so the table is created once by onCreate and never
        // altered.
        super(context, "im_sdk.db", null, 1);
    }

    public static synchronized IMDAOManager getDAOInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // appContext is compared by identity, so a caller passing an activity and another passing
        // its application still get the same instance.
        if (instance == null || instance.appContext != app) {
            instance = new IMDAOManager(app);
            instance.appContext = app;
        }
        return instance;
    }

    private Context appContext;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // muuid is the primary key, so a second row with the same muuid cannot be inserted; the
        // entity's from and to go to the sender and receiver columns.
        db.execSQL("CREATE TABLE " + TABLE + " (muuid TEXT PRIMARY KEY, accountArea TEXT, bizSys TEXT, bizType TEXT,"
                + " sender TEXT, receiver TEXT, localMid TEXT, mimeType TEXT, payload TEXT, createTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** False when the message is already stored (same muuid) or cannot be stored. */
    public synchronized boolean saveMessage(Context context, IMMessageEntity e) {
        // Without a muuid there is no key to store under, so nothing is written.
        if (e == null || e.getMuuid() == null) {
            return false;
        }
        ContentValues v = new ContentValues();
        v.put("muuid", e.getMuuid());
        v.put("accountArea", e.getAccountArea());
        v.put("bizSys", e.getBizSys());
        v.put("bizType", e.getBizType());
        v.put("sender", e.getFrom());
        v.put("receiver", e.getTo());
        v.put("localMid", e.getLocalMid());
        v.put("mimeType", e.getMimeType());
        v.put("payload", e.getPayload());
        v.put("createTime", e.getCreateTime());
        // CONFLICT_IGNORE turns a clash on the muuid key into a -1 return instead of an exception,
        // so a repeat and a failed insert both give false.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    public synchronized IMMessageEntity selectMessageByMuuid(String muuid) {
        // If no row matches, null is returned; the finally block closes the cursor on both paths.
        Cursor c = getReadableDatabase().query(TABLE, null, "muuid = ?", new String[]{muuid}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            IMMessageEntity e = new IMMessageEntity();
            e.setMuuid(c.getString(c.getColumnIndexOrThrow("muuid")));
            e.setAccountArea(c.getString(c.getColumnIndexOrThrow("accountArea")));
            e.setBizSys(c.getString(c.getColumnIndexOrThrow("bizSys")));
            e.setBizType(c.getString(c.getColumnIndexOrThrow("bizType")));
            e.setFrom(c.getString(c.getColumnIndexOrThrow("sender")));
            e.setTo(c.getString(c.getColumnIndexOrThrow("receiver")));
            e.setLocalMid(c.getString(c.getColumnIndexOrThrow("localMid")));
            e.setMimeType(c.getString(c.getColumnIndexOrThrow("mimeType")));
            e.setPayload(c.getString(c.getColumnIndexOrThrow("payload")));
            e.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
            return e;
        } finally {
            c.close();
        }
    }

    public synchronized void deleteAllMessages() {
        // Removes every row but leaves the table and schema in place.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
