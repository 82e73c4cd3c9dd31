package cn.torsalio.kindergarten.bean;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.widget.CircleImageView;

/**
 * Description:左侧图片聊天气泡视图存储
 */
public class ViewHolderPicLeft{
    /** 昵称 */
    public TextView tvName;
    /** 图片 */
    public ImageView ivPic;
    /** 图片聊天气泡 */
    public LinearLayout ll_picture;
    /** 聊天时间 */
    public TextView left_chat_time;
    /** 头像 */
    public CircleImageView civIcon;
}
