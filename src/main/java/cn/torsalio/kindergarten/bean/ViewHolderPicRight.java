package cn.torsalio.kindergarten.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.torsalio.kindergarten.widget.CircleImageView;

/**
 * Description:右侧图片聊天气泡视图存储
 */
public class ViewHolderPicRight{
    /** 昵称 */
    public TextView tvName;
    /** 图片 */
    public ImageView ivPic;
    /** 图片聊天气泡 */
    public LinearLayout ll_picture;
    /** 图片发送中 */
    public ProgressBar pbPicRightSending;
    /** 图片发送失败 */
    public TextView tvPicRightSendFailed;
    /** 聊天时间 */
    public TextView right_chat_time;
    /** 头像 */
    public CircleImageView civIcon;
}
