/*
 * STAND-IN for the app's ORMLite open helper on SQLCipher (a port of ormlite-android's helper that no registry
 * serves). It sits on the net.sqlcipher stand-in (Android's own SQLite, no encryption) and hands the work to
 * ormlite-android 4.48: the connection source is an AndroidConnectionSource over the opened database, and the
 * Daos come from ormlite-core's DaoManager. Only the members the app calls.
 */
package cn.torsalio.kindergarten.db.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.sql.SQLException;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {

    private ConnectionSource connectionSource;

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory,
                                   int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                                   int oldVersion, int newVersion);

    /**
     * Opening the database for the first time runs onCreate or onUpgrade, which set the connection
     * source on the database being opened.
     */
    public synchronized ConnectionSource getConnectionSource() {
        if (connectionSource == null) {
            SQLiteDatabase database = getWritableDatabase("");
            if (connectionSource == null) {
                connectionSource = new AndroidConnectionSource(database.getAndroidDatabase());
            }
        }
        return connectionSource;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        connectionSource = new AndroidConnectionSource(database.getAndroidDatabase());
        onCreate(database, connectionSource);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        connectionSource = new AndroidConnectionSource(database.getAndroidDatabase());
        onUpgrade(database, connectionSource, oldVersion, newVersion);
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(getConnectionSource(), clazz);
    }

    @Override
    public synchronized void close() {
        if (connectionSource != null) {
            connectionSource.closeQuietly();
            connectionSource = null;
        }
        super.close();
    }
}
