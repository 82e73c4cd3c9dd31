/*
 * Builds notice requests in the same way as the account calls. Each method fills a HashMap with
 * its fields and a numeric cmd, merges in CommonParams taken from the application context, and
 * posts the map asynchronously through HttpManager to NOTICE_URL followed by the cmd.
 * publishMessage sends whole lists of images, receivers and groups as map values, leaving their
 * encoding to HttpManager. One lazily created instance serves all callers.
 */
package cn.torsalio.kindergarten.network.api;

import android.content.Context;

import cn.torsalio.kindergarten.network.CommonParams;
import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Group;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.ReceiverInfo;

import com.socks.okhttp.plus.callback.OkCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知相关接口
 */
public class NoticeApi {

    /**
     * Single shared instance, created on first use.
     */
    private static NoticeApi instance;

    public static NoticeApi getInstance() {
        if (instance == null) {
            instance = new NoticeApi();
        }
        return instance;
    }

    private NoticeApi() {
    }

    /**
     * @param content      内容
     * @param images       图片列表
     * @param sendTime     作为 dt 发送
     * @param senderName   作为 sign 发送
     * @param receiverInfo 接收人列表
     * @param groups       通知组
     */
    public void publishMessage(Context context,
                               String content,
                               ArrayList<Image> images,
                               long sendTime,
                               String senderName,
                               ArrayList<ReceiverInfo> receiverInfo,
                               ArrayList<Group> groups,
                               OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("images", images);
        map.put("receivers", receiverInfo);
        map.put("groups", groups);
        map.put("dt", sendTime);
        map.put("sign", senderName);
        // The common parameters come from the application context, not the caller's; the caller's
        // context is passed only to postAsync.
        map.putAll(CommonParams.getInstance().getCommonParams(ZjmApplication.getContext()));
        // cmd is put after putAll, so 100202 holds even if the common parameters carry their own
        // cmd. In the other two methods the order is reversed.
        map.put("cmd", 100202);
        String url = ApiUrls.NOTICE_URL + "100202";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 获取消息列表
     */
    public void getMessageList(Context context, long dt, int pullType, int status, int size, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100201);
        map.put("dt", dt);
        map.put("pullType", pullType);
        // The status argument is sent under the key type.
        map.put("type", status);
        map.put("size", size);
        map.putAll(CommonParams.getInstance().getCommonParams(ZjmApplication.getContext()));
        String url = ApiUrls.NOTICE_URL + "100201";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }

    /**
     * 获取通知列表
     */
    public void getNoticeList(Context context, int size, int page, String noticeId, OkCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 100203);
        map.put("noticeId", noticeId);
        map.put("size", size);
        map.put("page", page);
        map.putAll(CommonParams.getInstance().getCommonParams(ZjmApplication.getContext()));
        String url = ApiUrls.NOTICE_URL + "100203";
        HttpManager.getInstance().postAsync(context, url, map, callback);
    }
}
