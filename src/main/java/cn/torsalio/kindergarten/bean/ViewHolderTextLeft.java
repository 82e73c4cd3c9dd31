package cn.torsalio.kindergarten.bean;

import android.widget.TextView;

import cn.torsalio.kindergarten.widget.CircleImageView;

/**
 * Description:左侧文本聊天气泡视图存储
 */
public class ViewHolderTextLeft{
    /** 昵称 */
    public TextView tvName;
    /** 文本 */
    public TextView tvText;
    /** 聊天时间 */
    public TextView left_chat_time;
    /** 头像 */
    public CircleImageView civIcon;
}
