/*
 * Opens one SQLCipher-backed ORMLite database per user and hands out cached Daos for it. The file
 * name is built from a configured base name plus the user id and type. getInstance first reads the
 * name, version and table classes from the application's DatabaseConfig. It then sets userid, so
 * the constructor, reached through OpenHelperManager, builds the file name from it. onCreate
 * creates a table for each configured class and onUpgrade drops and recreates them all, while
 * exitDb releases the helper so the next getInstance opens a new file.
 */
package cn.torsalio.kindergarten.db;

import android.content.Context;

import cn.torsalio.kindergarten.config.DatabaseConfig;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.db.ormlite.android.apptools.OpenHelperManager;
import cn.torsalio.kindergarten.db.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static DatabaseConfig config;
    private static DatabaseHelper instance;
    private static List<Class<?>> list;
    private static String DATABASE_NAME = "zjkindergarten";
    private static int DATABASE_VERSION = 1;
    /**
     * Read by the constructor, so it must be set before the helper is built; user 12 of type 3
     * gives "12_3" and, with the default name, the file "zjkindergarten_12_3.db".
     */
    public static String userid = "";
    /**
     * Keyed by simple class name; close sets each value to null so getDao fetches a fresh Dao
     * afterwards.
     */
    private Map<String, Dao> daos = new HashMap<>(); // store all the Dao

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME + "_" + userid + ".db", null,
                DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context, int userId, int userType) {
        config = ZjmApplication.getDataManager();
        init();
        // Updated on every call, but the instance below is built only once, so the file name fixed
        // then stays until exitDb resets instance.
        userid = userId + "_" + userType;
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = OpenHelperManager.getHelper(context,
                            DatabaseHelper.class);
                }
            }
        }

        return instance;
    }

    private static void init() {
        // An empty name or a version of 0 keeps the current value, which starts as the defaults
        // above.
        if (!"".equals(config.getDatabaseName())) {
            DATABASE_NAME = config.getDatabaseName();
        }
        if (config.getDatabaseVersion() != 0) {
            DATABASE_VERSION = config.getDatabaseVersion();
        }
        if (config.getTableClasses() != null) {
            list = config.getTableClasses();
        } else {
            list = new ArrayList<>();
        }
    }

    public static String getSuffix() {
        return "";
    }

    /**
     * Returns the Dao for the given class, cached by its simple name.
     */
    @Override
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        // Also true after close nulled the entry, so a closed helper's Dao is replaced rather than
        // returned.
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    /**
     * override onCreate method
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // One SQLException ends the loop, so classes after the failing one get no table; the
            // error is only printed.
            for (Class c : list) {
                TableUtils.createTable(connectionSource, c);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * override onUpgrade method
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // Drops every table, ignoring errors, then recreates them, so stored rows are lost on any
        // version change.
        try {
            for (Class c : list) {
                TableUtils.dropTable(connectionSource, c, true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // after we drop the old tables, we create the new ones
        try {
            for (Class c : list) {
                TableUtils.createTable(connectionSource, c);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            daos.put(key, null);
        }
    }

    /**
     * Detaches the helper from OpenHelperManager, closes it, then clears DaoManager's cache so no
     * Dao bound to the old connection is handed to the next user's helper.
     */
    public static void exitDb() {
        if (instance != null) {
            OpenHelperManager.setHelperNull();
            instance.close();
            DaoManager.clearCache();
            instance = null;
        }
    }
}
