/*
 * Groups configuration constants: a fixed server host and port, plus key names for database class,
 * name, version, package and an address.
 */
package cn.torsalio.kindergarten.config;

public final class AppConfig {
    public static final String serverAddress = "127.0.0.1:8080";


    // 数据库
    public static final String databaseClass = "database-class";
    public static final String databaseName = "database-name";
    public static final String databaseVersion = "database-version";
    public static final String databaseClassPackage = "database-class-package";

    public static final String address = "address";
}
