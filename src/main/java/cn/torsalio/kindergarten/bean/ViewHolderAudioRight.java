/*
 * Holds the widget references for a right-side voice chat bubble. Unlike the left holder, it also
 * keeps a sending ProgressBar and a send-failed TextView. All fields are public and start null
 * until assigned.
 */
package cn.torsalio.kindergarten.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.torsalio.kindergarten.widget.CircleImageView;

/**
 * Description:右侧语音聊天气泡视图存储
 */
public class ViewHolderAudioRight{
    /** 昵称 */
    public TextView tvName;
    /** 语音气泡 */
    public LinearLayout llAudio;
    /** 语音播放图标 */
    public ImageView ivPlay;
    /** 语音时长 */
    public TextView tvAudioLength;
    /** 右侧语音发送中 */
    public ProgressBar pbAudioRightSending;
    /** 右侧语音发送失败 */
    public TextView tvAudioRightSendFailed;
    /** 头像 */
    public CircleImageView civIcon;

    /**
     * Holds the time TextView shown on the right-side voice bubble, the counterpart of
     * left_chat_time in the left holder.
     */
    public TextView right_chat_time;
}
