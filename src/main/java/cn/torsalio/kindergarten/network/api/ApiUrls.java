/*
 * Builds each endpoint address once, when the class loads, from AppConfig.serverAddress over plain
 * HTTP.
 */
package cn.torsalio.kindergarten.network.api;

import cn.torsalio.kindergarten.config.AppConfig;

/**
 * The server's addresses. The command number is appended to the *_URL bases that end in "/".
 */
public class ApiUrls {

    public static final String BASE_URL = "http://" + AppConfig.serverAddress + "/";

    public static final String ACCOUNT_URL = BASE_URL + "account/";
    public static final String MOMENT_URL = BASE_URL + "moment/";
    public static final String GARDEN_URL = BASE_URL + "garden/";
    public static final String NOTICE_URL = BASE_URL + "notice/";
    public static final String HEALTH_URL = BASE_URL + "health/";
    public static final String ATTENDANCE_URL = BASE_URL + "attendance/";
    public static final String CONTACT_URL = BASE_URL + "contact/";
    /**
     * Two entries already include their command number: this one appends 10026 to CONTACT_URL, and
     * REPORT_URL ends in report/10017. UPLOAD_URL is the bare base.
     */
    public static final String GROUP_CONTACT_URL = CONTACT_URL + "10026";
    public static final String REPORT_URL = BASE_URL + "report/10017";
    public static final String UPLOAD_URL = BASE_URL;
}
