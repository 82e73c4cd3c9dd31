/*
 * Holds the widget references for a left-side voice chat bubble, so each row can reach its views
 * directly. All fields are public and start null until set.
 */
package cn.torsalio.kindergarten.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.widget.CircleImageView;

/**
 * Description:左侧语音聊天气泡视图存储
 */
public class ViewHolderAudioLeft {
    /** 昵称 */
    public TextView tvName;
    /** 语音气泡 */
    public LinearLayout llAudio;
    /** 语音播放图标 */
    public ImageView ivPlay;
    /** 语音时长 */
    public TextView tvAudioLength;
    /** 是否已读 */
    public TextView tvReaded;
    /** 头像 */
    public CircleImageView civIcon;

    /**
     * Holds the time TextView for this left bubble. Unlike the other fields, it has no doc
     * comment.
     */
    public TextView left_chat_time;
}
