/*
 * Builds account requests for the kindergarten server. Each public method fills a HashMap with its
 * own fields and a numeric cmd, merges in the shared fields from CommonParams, and posts the map
 * asynchronously through HttpManager, which hands the reply to the caller's OkCallback. Except in
 * reportDt, each URL is ACCOUNT_URL followed by the cmd as text, so the cmd in the body and the
 * path suffix must be changed together. One lazily created instance serves all callers and holds
 * no request state of its own.
 */
package cn.torsalio.kindergarten.network.api;

import android.content.Context;

import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.network.CommonParams;
import cn.torsalio.kindergarten.base.ZjmApplication;

import com.socks.okhttp.plus.callback.OkCallback;

import java.util.HashMap;

/**
 * 账户相关接口
 */
public class AccountApi {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static AccountApi instance;

    public static AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private AccountApi() {
    }

    /**
     * 登录
     */
    public void login(Context context, String username, String psw, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("username", username);
        map.put("password", psw);
        map.put("cmd", 100101);
        // 重置公共参数，登录后重新生成
        CommonParams.instance = null;
        // Uses the application context rather than the caller's context, unlike most methods
        // below. Because putAll runs last, a common parameter with the same key as username,
        // password or cmd would replace the value set above.
        map.putAll(CommonParams.getInstance().getCommonParams(ZjmApplication.getContext()));
        String url = ApiUrls.ACCOUNT_URL + "100101";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 版本检测请求
     */
    public void checkAppVersion(Context context, String version, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100106);
        map.put("appVersion", version);
        map.putAll(CommonParams.getInstance().getCommonParams(ZjmApplication.getContext()));
        String url = ApiUrls.ACCOUNT_URL + "100106";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 信息列表
     *
     * @param pullType 刷新类型
     * @param size     每页大小
     */
    public void getSyncList(Context context, int pullType, long dt, int size, OkCallback callback) {
        // pullType, dt and size are sent exactly as given; nothing here checks ranges, so a zero
        // or negative size reaches the server unchanged.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100104);
        map.put("pullType", pullType);
        map.put("dt", dt);
        map.put("size", size);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100104";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 更新消息列表头像
     *
     * @param thumbUrl 头像
     */
    public void updateThumb(Context context, int thumbId, String thumbUrl, int type, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100109);
        map.put("thumbId", thumbId);
        map.put("thumbUrl", thumbUrl);
        map.put("type", type);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100109";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 发送接口
     *
     * @param phoneNumber 手机号
     */
    public void sendVerifyCode(Context context, String phoneNumber, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100102);
        map.put("phoneNumber", phoneNumber);
        // type is always 0 from this method, so callers cannot choose another kind of code
        // request.
        map.put("type", 0);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100102";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 忘记密码
     *
     * @param phoneNumber 电话号码
     * @param verifyCode  验证码
     * @param newPassword 密码
     * @param type        未使用，请求中固定发送 1
     */
    public void resetPassword(Context context, String phoneNumber, String verifyCode, String newPassword, int type, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        // Shares cmd 100103 and its URL with changePassword. The two requests differ only in their
        // fields: this one sends account, authCode and a fixed integer type of 1, while
        // changePassword sends accountid, passwordOld and the caller's type string.
        map.put("cmd", 100103);
        map.put("account", phoneNumber);
        map.put("authCode", verifyCode);
        map.put("passwordNew", newPassword);
        map.put("type", 1);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100103";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 修改密码
     *
     * @param accountId 账户id
     * @param type      角色类型
     */
    public void changePassword(Context context, String accountId, String newpasw, String oldpasw, String type, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        // Same cmd and URL as resetPassword, but here identity is shown through the account id and
        // the old password instead of a verification code.
        map.put("cmd", 100103);
        map.put("accountid", accountId);
        map.put("passwordNew", newpasw);
        map.put("passwordOld", oldpasw);
        map.put("type", type);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100103";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 更新头像
     */
    public void updatePhoto(Context context, String id, String id_orig_photo_url, String id_photo_url, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        // original and thumb carry the two photo URLs, taken from id_orig_photo_url and
        // id_photo_url in that order.
        map.put("cmd", 100105);
        map.put("accountId", id);
        map.put("original", id_orig_photo_url);
        map.put("thumb", id_photo_url);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100105";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo(Context context, OkCallback callback) {
        // Sends no fields of its own, so the request identifies the user only through the common
        // parameters.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100108);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100108";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 获取设置
     */
    public void getSettings(Context context, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100110);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100110";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 获取学生信息
     */
    public void getStudentInfo(Context context, String stuSequence, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100111);
        map.put("stuSequence", stuSequence);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100111";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 修改学生与家长的关系
     */
    public void updateRelation(Context context, int relationShip, String stuSequence, int type, long updateDate, String updateName, OkCallback callback) {
        // updateDate is a long passed through as given; nothing here converts or checks it.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100112);
        map.put("relationShip", relationShip);
        map.put("stuSequence", stuSequence);
        map.put("type", type);
        map.put("updateDate", updateDate);
        map.put("updateName", updateName);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100112";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }


    /**
     * 获取家庭成员
     */
    public void getFamilyInfo(Context context, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100107);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        String url = ApiUrls.ACCOUNT_URL + "100107";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 上报设备信息
     */
    public void reportDt(Context context, String deviceInfoStr, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        // Unlike the other methods, this one posts to REPORT_URL with no cmd suffix, and its cmd
        // is 10017.
        map.put("cmd", 10017);
        map.putAll(CommonParams.getInstance().getCommonParams(context));
        // dt is put after the common parameters, so this device string wins over any common
        // parameter also named dt.
        map.put("dt", deviceInfoStr);
        HttpManager.getInstance().postAsync(context, ApiUrls.REPORT_URL, map, callback);
    }
}
