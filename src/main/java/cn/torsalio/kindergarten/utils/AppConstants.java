package cn.torsalio.kindergarten.utils;

/**
 * Constants shared across the app.
 */
public class AppConstants {
    /** The key of the local database. */
    public static final String DB_PASSWORD = "kindergarten-db";
    /** Set at start by ZjmApplication from the signature the app was built with. */
    public static String releaseKey = "";
}
