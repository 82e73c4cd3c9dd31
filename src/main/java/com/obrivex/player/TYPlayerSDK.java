/*
 * Opens the player screens from a host activity by naming their classes directly: each of the
 * three methods builds an explicit Intent, attaches its arguments as extras under the keys in
 * Constants, and starts it from the caller. Nothing is returned or kept, so the receiving
 * activities must read the extras back under the same keys.
 */
package com.obrivex.player;

import android.app.Activity;
import android.content.Intent;

import com.obrivex.player.entity.Constants;

/**
 * SDK功能接口
 **/
public final class TYPlayerSDK {

    /**
     * 播放上传的mp4视频
     * @param activity
     * @param taskId
     */
    public static final void playMp4Video(Activity activity,
            String taskId) {
        Intent intent = new Intent();
        // setClassName with a Context takes the package from that context, so the target activity
        // must be declared in the host app's manifest.
        intent.setClassName(activity.getApplication(), "com.obrivex.player.Mp4Player");
        intent.putExtra(Constants.INTENT_TASKID, taskId);
        activity.startActivity(intent);
    }

    /**
     * 进出视频
     * @param activity
     * @param deviceId 设备id
     * @param isIn 是否查看入园视频 ture:入园,false:出园
     * @param dateTime 日期时间
     */
    public static final void playVideoForInOrOut(Activity activity, String deviceId,
            boolean isIn, String dateTime) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplication(), "com.obrivex.player.SystemMainPlayer");
        intent.putExtra(Constants.INTENT_DEVICEID, deviceId);
        intent.putExtra(Constants.INTENT_ACTION, isIn ? "入" : "出");
        intent.putExtra(Constants.INTENT_DATETIME, dateTime);
        activity.startActivity(intent);
    }
    
    /**
     * 直播视频
     * @param activity
     * @param deviceId
     */
    public static final void playLiveStream(Activity activity, String deviceId) {
        Intent intent = new Intent();
        intent.setClassName(activity.getApplication(), "com.obrivex.player.LivePlayer");
        intent.putExtra(Constants.INTENT_DEVICEID, deviceId);
        activity.startActivity(intent);
    }

}
