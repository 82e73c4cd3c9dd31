/*
 * Holds the fixed strings the player shares across classes: the extra keys that TYPlayerSDK uses
 * to hand arguments to the player activities, and the service addresses for city and school lists,
 * login, live streams, merged mp4 tasks, device info and recorded-video listings. Entries
 * containing %s are format templates filled in order. LOGIN_PARAMS takes school, user and password
 * in that order and always sends bcard=card.
 */
package com.obrivex.player.entity;

public class Constants {


    /**
     * Activity跳转参数
     */
    public static final String INTENT_ACTION = "door";
    /**
     * Each key must match what the receiving activity reads, or that extra arrives there as null.
     */
    public static final String INTENT_TASKID = "taskid";
    public static final String INTENT_DEVICEID = "deviceid";
    public static final String INTENT_DATETIME = "time";
    
    /***
     * 获取城市列表
     */
    public static final String GET_CITYLIST = "http://api-main.example/jiankong/api.php?method=citylist";

    /***
     *获取学校列表
     */
    public static final String GET_SCHOOLLIST = "http://api-main.example/jiankong/api.php?method=schoollist&city=%s";

    /***
     * 登录URL: the school, user and password go in the body of a POST (LOGIN_PARAMS), not in the
     * address.
     */
    public static final String LOGIN_URL = "https://api-main.example/jiankong/api.php?method=login";

    /***
     * 登录请求体 (form-encoded)
     */
    public static final String LOGIN_PARAMS = "school=%s&user=%s&password=%s&bcard=card";
    
    /**
     * 鉴权：服务器授权
     */
    public static final String GET_LIVEDEVICEURL = "http://stream.example/jiankong/api.php?method=show_stream&uuid=%s&type=live";
    
    /**
     * mp4点播
     */
    public static final String GET_TASKINFO = "http://stream.example/merge/query.php?id=%s";

    /**
     * 鉴权：获取设备信息
     */
    public static final String GET_DEVICEINFO = "http://api-device.example//jiankong/api.php?method=show_caminfo&deviceid=%s&ver=3";

    /***
     * 获取回放有录像的日期
     */
    public static final String GET_RECORD_DAYLIST = "http://api-main.example/jiankong/api.php?method=get_daylist";

    /***
     * 获取回放一天的录像列表
     */
    public static final String GET_RECORD_ONEDAYLIST = "http://api-main.example/jiankong/api.php?method=get_signinfo&date=%s&ver=3";

}
