package cn.torsalio.kindergarten.bean;

import android.widget.ProgressBar;
import android.widget.TextView;

import cn.torsalio.kindergarten.widget.CircleImageView;

/**
 * Description:右侧文本聊天气泡视图存储
 */
public class ViewHolderTextRight{
    /** 昵称 */
    public TextView tvName;
    /** 文本 */
    public TextView tvText;
    /** 文本发送中 */
    public ProgressBar pbTextRightSending;
    /** 文本发送失败 */
    public TextView tvTextRightSendFailed;
    /** 聊天时间 */
    public TextView right_chat_time;
    /** 头像 */
    public CircleImageView civIcon;
}
