/*
 * Reads the database name, version and table classes from the application's manifest meta-data and
 * keeps them in one process-wide instance for the database helper. init must run before the
 * getters return anything but the field defaults, and a missing package or an unresolvable table
 * class stops it with an IllegalStateException.
 */
package cn.torsalio.kindergarten.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The database settings, read from the manifest's application meta-data under the AppConfig keys:
 * database-name and database-version (absent: "" and 0, so DatabaseHelper keeps its defaults), and the
 * table classes, database-class (comma-separated simple names) in database-class-package.
 */
public class DatabaseConfig {

    private static DatabaseConfig instance;
    private final Context context;
    private String databaseName = "";
    private int databaseVersion;
    /**
     * Stays null until init runs, and also after it when the meta-data names no table classes;
     * getTableClasses hands that null on.
     */
    private List<Class<?>> tableClasses;

    private DatabaseConfig(Context context) {
        this.context = context;
    }

    public static synchronized DatabaseConfig getInstance(Context context) {
        if (instance == null) {
            // The application context is kept because the instance outlives any Activity that is
            // passed in.
            instance = new DatabaseConfig(context.getApplicationContext());
        }
        return instance;
    }

    public void init() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data gives null here; the empty Bundle lets every lookup
            // below fall back to its default.
            Bundle settings = info.metaData != null ? info.metaData : new Bundle();
            databaseName = settings.getString(AppConfig.databaseName, "");
            databaseVersion = settings.getInt(AppConfig.databaseVersion, 0);
            String classes = settings.getString(AppConfig.databaseClass);
            if (classes != null) {
                String classPackage = settings.getString(AppConfig.databaseClassPackage);
                tableClasses = new ArrayList<>();
                // Each name is trimmed and prefixed with the package setting, so "Notice,
                // Contacts" in package p gives p.Notice and p.Contacts. The list is already
                // assigned, so a name that fails leaves the classes resolved before it in place.
                for (String name : classes.split(",")) {
                    tableClasses.add(Class.forName(classPackage + "." + name.trim()));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // Both failures are wrapped unchecked, so callers need no try, and the values read
            // before the failure stay set.
            throw new IllegalStateException("database settings", e);
        }
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public List<Class<?>> getTableClasses() {
        return tableClasses;
    }
}
