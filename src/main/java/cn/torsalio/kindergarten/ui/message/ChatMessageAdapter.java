/*
 * Binds a chat history list into a ListView with six row layouts: text, picture and audio, each
 * shown on the left (received) or the right (own). getItemViewType maps a message's content kind
 * and direction to a layout index. getView inflates or recycles the row and then fills it through
 * one bind method per layout. Audio rows download missing files into a cache directory and play
 * them through an AudioUtility, which shares a PlaybackTracker with this adapter so only one play
 * icon animates at a time. Failed own messages show a retry label that hands the message back to
 * ChatActivity or its presenter.
 */
package cn.torsalio.kindergarten.ui.message;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Audio;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.bean.ViewHolderAudioLeft;
import cn.torsalio.kindergarten.bean.ViewHolderAudioRight;
import cn.torsalio.kindergarten.bean.ViewHolderPicLeft;
import cn.torsalio.kindergarten.bean.ViewHolderPicRight;
import cn.torsalio.kindergarten.bean.ViewHolderTextLeft;
import cn.torsalio.kindergarten.bean.ViewHolderTextRight;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.utils.audio.AudioUtility;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.EmojiParser;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.ScreenUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.CircleImageView;

import com.socks.okhttp.plus.Model.Progress;
import com.socks.okhttp.plus.listener.DownloadListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    /**
     * Kept for inflating, image loading, dialogs, the database and the checks on whether the host
     * is ChatActivity.
     */
    private Context context;
    /**
     * The caller's list, stored as given, so the add methods below change the caller's list too.
     */
    private List<SendGroupsMsgBean> messages;
    private LayoutInflater inflater;
    private AudioUtility audioPlayer;
    /**
     * Records which play icon and animation belong to the clip now playing; togglePlayback reads
     * it to tell a second tap on the same row from a tap on another row.
     */
    private PlaybackTracker playbackTracker;

    /**
     * Pixel width that an audio bubble reaches at the largest duration step in
     * setAudioBubbleWidth.
     */
    private int bubbleMaxWidth;
    /**
     * Lower bound in pixels for an audio bubble, so very short clips still leave room to tap.
     */
    private int minBubbleWidth;

    /**
     * One AnimationDrawable for all own audio rows and one for all received rows; only one clip
     * plays at a time, so each can be shared.
     */
    private AnimationDrawable rightPlayingAnim;
    private AnimationDrawable leftPlayingAnim;

    /**
     * Read once when the adapter is built; right-side rows show this user's name, role and avatar
     * instead of anything stored on the message.
     */
    private Role currentUser;

    /**
     * w is a width in pixels; audio bubbles grow to at most half of it.
     */
    public ChatMessageAdapter(Context context, int w, List<SendGroupsMsgBean> messages) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tracker is created first so AudioUtility can be built with it, and it then gets the
        // player back, linking the two both ways.
        playbackTracker = new PlaybackTracker();
        audioPlayer = new AudioUtility(this.context, playbackTracker);
        playbackTracker.setAudioUtility(audioPlayer);
        rightPlayingAnim = (AnimationDrawable) ContextCompat.getDrawable(this.context, R.drawable.chat_audio_playing_right_anim);
        leftPlayingAnim = (AnimationDrawable) ContextCompat.getDrawable(this.context, R.drawable.chat_audio_playing_left_anim);
        // Example: with w = 1080, bubbleMaxWidth = 540.
        bubbleMaxWidth = w / 2;
        minBubbleWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.dimen_45);
        this.messages = messages;
        currentUser = ZjmApplication.getInstance().getRole();
    }

    /**
     * None of the three mutators calls notifyDataSetChanged; the caller must do that before the
     * list view sees the change.
     */
    public void addMessages(List<SendGroupsMsgBean> items) {
        this.messages.addAll(items);
    }

    public void addMessage(SendGroupsMsgBean sendGroupsMsgBean) {
        this.messages.add(sendGroupsMsgBean);
    }


    /**
     * Inserts older messages at the top, which moves every existing row down by messages.size().
     */
    public void prependMessages(List<SendGroupsMsgBean> messages) {
        this.messages.addAll(0, messages);
    }

    public int getCount() {
        return messages.size();
    }

    public SendGroupsMsgBean getMessage(int position) {
        return messages.get(position);
    }

    /**
     * The id is the position, so ids move when messages are prepended.
     */
    public long getItemId(int position) {
        return position;
    }

    public Object getItem( int position ) {
        return getMessage(position);
    }

    /**
     * Reuses a recycled row only of the same view type, relying on getViewTypeCount and
     * getItemViewType so the tag is always the matching holder class.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        SendGroupsMsgBean message = getMessage(pos);
        // The six holder fields are static and act as scratch space: they are cleared here and
        // exactly one is set below, and bindMessage reads it in this same call, so binding must
        // follow right after.
        audioLeftHolder = null;
        audioRightHolder = null;
        picLeftHolder = null;
        picRightHolder = null;
        textLeftHolder = null;
        textRightHolder = null;
        int viewType = getItemViewType(pos);
        // No recycled row: inflate the layout at the index equal to the type constant, fill the
        // holder's view references once and store the holder as the row's tag.
        if (view == null) {
            view = inflater.inflate(layoutIds[viewType], null);
            switch (viewType) {
                case TYPE_TEXT_LEFT:
                    textLeftHolder = new ViewHolderTextLeft();
                    initHolderViews(viewType, view);
                    view.setTag(textLeftHolder);
                    break;
                case TYPE_TEXT_RIGHT:
                    textRightHolder = new ViewHolderTextRight();
                    initHolderViews(viewType, view);
                    view.setTag(textRightHolder);
                    break;
                case TYPE_PIC_LEFT:
                    picLeftHolder = new ViewHolderPicLeft();
                    initHolderViews(viewType, view);
                    view.setTag(picLeftHolder);
                    break;
                case TYPE_PIC_RIGHT:
                    picRightHolder = new ViewHolderPicRight();
                    initHolderViews(viewType, view);
                    view.setTag(picRightHolder);
                    break;
                case TYPE_AUDIO_LEFT:
                    audioLeftHolder = new ViewHolderAudioLeft();
                    initHolderViews(viewType, view);
                    view.setTag(audioLeftHolder);
                    break;
                case TYPE_AUDIO_RIGHT:
                    audioRightHolder = new ViewHolderAudioRight();
                    initHolderViews(viewType, view);
                    view.setTag(audioRightHolder);
                    break;
            }
        } else {
            // Recycled row: take the holder saved when the row was first inflated, with no more
            // findViewById calls.
            switch (viewType) {
                case TYPE_TEXT_LEFT:
                    textLeftHolder = (ViewHolderTextLeft) view.getTag();
                    break;
                case TYPE_TEXT_RIGHT:
                    textRightHolder = (ViewHolderTextRight) view.getTag();
                    break;
                case TYPE_PIC_LEFT:
                    picLeftHolder = (ViewHolderPicLeft) view.getTag();
                    break;
                case TYPE_PIC_RIGHT:
                    picRightHolder = (ViewHolderPicRight) view.getTag();
                    break;
                case TYPE_AUDIO_LEFT:
                    audioLeftHolder = (ViewHolderAudioLeft) view.getTag();
                    break;
                case TYPE_AUDIO_RIGHT:
                    audioRightHolder = (ViewHolderAudioRight) view.getTag();
                    break;
            }
        }
        // Any exception during binding, such as a null content string, is printed and the row is
        // still returned, possibly only partly filled.
        try {
            //  完成View 的“逻辑”构造
            bindMessage(pos, viewType, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The returned value is also the index into layoutIds and the switch key everywhere else.
     */
    @Override
    public int getItemViewType(int pos) {
        SendGroupsMsgBean message = getMessage(pos);
        // Starts from own text, so a text message whose direction is not "1" is drawn on the
        // right.
        int viewType = TYPE_TEXT_RIGHT;
        // getMessageType gives the content kind (1 text, 2 picture, 3 audio); getMsgType gives the
        // direction, with "1" for the left side and "0" for the right.
        switch (message.getMessageType()) {
            case 1: // 文本类型
                if (message.getMsgType().equals("1")) {
                    viewType = TYPE_TEXT_LEFT;
                }
                break;
            // A picture or audio message whose direction is neither "0" nor "1" keeps the own-text
            // layout.
            case 2:
                if (message.getMsgType().equals("1")) {
                    viewType = TYPE_PIC_LEFT;
                }
                if (message.getMsgType().equals("0")) {
                    viewType = TYPE_PIC_RIGHT;
                }
                break;
            case 3:// 音频类型
                if (message.getMsgType().equals("1")) {
                    viewType = TYPE_AUDIO_LEFT;
                }
                if (message.getMsgType().equals("0")) {
                    viewType = TYPE_AUDIO_RIGHT;
                }
                break;
            // Any unknown content kind falls to layout 0, the received-text row.
            default:
                viewType = 0;
                break;
        }
        // viewTypes holds 0 to 5 in order, so this returns viewType unchanged.
        return viewTypes[viewType];
    }

    /**
     * Six layouts, matching the six entries in viewTypes and layoutIds.
     */
    @Override
    public int getViewTypeCount() {
        return viewTypes.length;
    }

    /**
     * Looks up the child views of a newly inflated row and stores them in the holder that getView
     * has just created for that type.
     */
    private void initHolderViews(int viewType, View view) {
        switch (viewType) {
            case TYPE_TEXT_LEFT:
                textLeftHolder.left_chat_time = (TextView) view
                        .findViewById(R.id.msg_text_left_time_id);
                textLeftHolder.civIcon = (CircleImageView) view
                        .findViewById(R.id.msg_text_left_icon_id);
                textLeftHolder.tvName = (TextView) view
                        .findViewById(R.id.msg_text_left_name_id);
                textLeftHolder.tvText = (TextView) view
                        .findViewById(R.id.msg_text_left_content_id);
                break;
            case TYPE_TEXT_RIGHT:
                textRightHolder.right_chat_time = (TextView) view
                        .findViewById(R.id.msg_text_right_time_id);
                textRightHolder.civIcon = (CircleImageView) view
                        .findViewById(R.id.msg_text_right_icon_id);
                textRightHolder.tvText = (TextView) view
                        .findViewById(R.id.msg_text_right_content_id);
                textRightHolder.tvName = (TextView) view
                        .findViewById(R.id.msg_text_right_name_id);
                // Only right-side holders get a sending spinner and a failed label, since only own
                // messages have a send state.
                textRightHolder.tvTextRightSendFailed = (TextView) view.findViewById(R.id.tvTextRightSendFailed);
                textRightHolder.pbTextRightSending = (ProgressBar) view.findViewById(R.id.pbTextRightSending);
                break;
            case TYPE_PIC_LEFT:
                picLeftHolder.left_chat_time = (TextView) view
                        .findViewById(R.id.msg_pic_left_time_id);
                picLeftHolder.civIcon = (CircleImageView) view
                        .findViewById(R.id.msg_pic_left_icon_id);
                picLeftHolder.tvName = (TextView) view
                        .findViewById(R.id.msg_pic_left_name_id);
                picLeftHolder.ivPic = (ImageView) view
                        .findViewById(R.id.msg_pic_left_pic_id);
                picLeftHolder.ll_picture = (LinearLayout) view.findViewById(R.id.ll_picture);
                break;
            case TYPE_PIC_RIGHT:
                picRightHolder.right_chat_time = (TextView) view
                        .findViewById(R.id.msg_pic_right_time_id);
                picRightHolder.civIcon = (CircleImageView) view
                        .findViewById(R.id.msg_pic_right_icon_id);
                picRightHolder.ivPic = (ImageView) view
                        .findViewById(R.id.msg_pic_right_pic_id);
                picRightHolder.tvName = (TextView) view.findViewById(R.id.msg_pic_right_name_id);
                picRightHolder.tvPicRightSendFailed = (TextView) view.findViewById(R.id.tvPicRightSendFailed);
                picRightHolder.pbPicRightSending = (ProgressBar) view.findViewById(R.id.pbPicRightSending);
                picRightHolder.ll_picture = (LinearLayout) view.findViewById(R.id.ll_picture);
                break;
            case TYPE_AUDIO_LEFT:
                audioLeftHolder.left_chat_time = (TextView) view
                        .findViewById(R.id.msg_audio_left_time_id);
                audioLeftHolder.civIcon = (CircleImageView) view
                        .findViewById(R.id.civIcon);
                audioLeftHolder.tvName = (TextView) view.findViewById(R.id.tvName);
                audioLeftHolder.llAudio = (LinearLayout) view
                        .findViewById(R.id.llAudio);

                audioLeftHolder.ivPlay = (ImageView) view
                        .findViewById(R.id.ivPlay);
                audioLeftHolder.tvAudioLength = (TextView) view
                        .findViewById(R.id.tvAudioLength);

                // The unread marker exists only on received audio rows; bindAudioLeft and
                // playAudio toggle it.
                audioLeftHolder.tvReaded = (TextView) view.findViewById(R.id.tvReaded);


                break;
            case TYPE_AUDIO_RIGHT:
                audioRightHolder.right_chat_time = (TextView) view
                        .findViewById(R.id.msg_audio_right_time_id);
                audioRightHolder.civIcon = (CircleImageView) view
                        .findViewById(R.id.civIcon);

                audioRightHolder.llAudio = (LinearLayout) view
                        .findViewById(R.id.llAudio);

                audioRightHolder.ivPlay = (ImageView) view
                        .findViewById(R.id.ivPlay);
                audioRightHolder.tvAudioLength = (TextView) view
                        .findViewById(R.id.tvAudioLength);
                audioRightHolder.tvName = (TextView) view.findViewById(R.id.msg_audio_right_name_id);
                audioRightHolder.tvAudioRightSendFailed = (TextView) view.findViewById(R.id.tvAudioRightSendFailed);
                audioRightHolder.pbAudioRightSending = (ProgressBar) view.findViewById(R.id.pbAudioRightSending);
                break;
            default:
                break;
        }
    }


    /**
     * Sends each view type to its bind method; every bind method expects the matching static
     * holder to have been set by getView.
     */
    private void bindMessage(int pos, int viewType, SendGroupsMsgBean message) {
        switch (viewType) {
            case TYPE_PIC_LEFT:
                bindPicLeft(pos, message);
                break;
            case TYPE_PIC_RIGHT:
                bindPicRight(pos, message);
                break;
            case TYPE_TEXT_LEFT:
                bindTextLeft(pos, message);
                break;
            case TYPE_TEXT_RIGHT:
                bindTextRight(pos, message);
                break;
            case TYPE_AUDIO_LEFT:
                bindAudioLeft(pos, message);
                break;
            case TYPE_AUDIO_RIGHT:
                bindAudioRight(pos, message);
                break;
        }
    }

    /**
     * 文字右侧
     */
    private void bindTextRight(int pos, final SendGroupsMsgBean message) {
        // The time label is hidden when this message formats to the same time as the one above;
        // otherwise bindTime shows it.
        boolean sameTime = isSameTimeAsPrevious(pos, message);
        Date msgDate = DateUtils.parseDate(message.getDt());
        if (sameTime) {
            textRightHolder.right_chat_time.setVisibility(View.GONE);
        } else {
            bindTime(sameTime, textRightHolder.right_chat_time, msgDate);
        }

        // An empty avatar URL loads the bundled default image, which is also the placeholder and
        // error image.
        if (!TextUtils.isEmpty(currentUser.getAvatarThumb())) {
            Picasso.with(context).load(currentUser.getAvatarThumb()).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(textRightHolder.civIcon);
        } else {
            Picasso.with(context).load(R.mipmap.default_avater).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(textRightHolder.civIcon);
        }

        // Sender type 1 gets the teacher bubble background; any other value gets the parent
        // background.
        if (message.getSenderType() == 1) {
            textRightHolder.tvText.setBackgroundResource(R.drawable.chat_from_bg_right_teacher);
        } else {
            textRightHolder.tvText.setBackgroundResource(R.drawable.chat_from_bg_right_parent);
        }

        // Example: user name "N" with user type 2 gives "N (家长)".
        String userName = currentUser.getUserName() + getRoleLabel(currentUser.getUserType());
        textRightHolder.tvName.setText(userName);
        bindEmojiText(message.getContent(), textRightHolder.tvText);

        // Send state: -1 shows the spinner, 0 shows the failed label with a retry click, 1 hides
        // both; other values leave both as the recycled row had them.
        switch (message.getIsSending()) {
            case -1:
                textRightHolder.pbTextRightSending.setVisibility(View.VISIBLE);
                textRightHolder.tvTextRightSendFailed.setVisibility(View.GONE);
                break;
            case 0:
                textRightHolder.pbTextRightSending.setVisibility(View.GONE);
                textRightHolder.tvTextRightSendFailed.setVisibility(View.VISIBLE);

                // Retry marks the message as a resend and passes it to ChatActivity.resendMessage;
                // nothing happens when the context is some other class.
                textRightHolder.tvTextRightSendFailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        message.setIsReSend(true);

                        if (context instanceof ChatActivity) {

                            ((ChatActivity) context).resendMessage(message);
                        }
                    }
                });
                break;
            case 1:
                textRightHolder.pbTextRightSending.setVisibility(View.GONE);
                textRightHolder.tvTextRightSendFailed.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 文字左侧
     */
    private void bindTextLeft(int pos, SendGroupsMsgBean message) {
        // Left rows take the name, role and avatar from the sender fields on the message, not from
        // the current user.
        boolean sameTime = isSameTimeAsPrevious(pos, message);
        Date msgDate = DateUtils.parseDate(message.getDt());
        if (sameTime) {
            textLeftHolder.left_chat_time.setVisibility(View.GONE);
        } else {
            bindTime(sameTime, textLeftHolder.left_chat_time, msgDate);
        }

        if (message.getSenderType() == 1) {
            textLeftHolder.tvText.setBackgroundResource(R.drawable.chat_from_bg_left_teacher);
        } else {
            textLeftHolder.tvText.setBackgroundResource(R.drawable.chat_from_bg_left_parent);
        }

        if (!TextUtils.isEmpty(message.getSenderThumb())) {
            Picasso.with(context).load(message.getSenderThumb()).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(textLeftHolder.civIcon);
        } else {
            Picasso.with(context).load(R.mipmap.default_avater).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(textLeftHolder.civIcon);
        }

        // Role text comes from the message's sender type; see getSenderRoleLabel.
        String userName = message.getSenderName() + getSenderRoleLabel(message);

        textLeftHolder.tvName.setText(userName);
        bindEmojiText(message.getContent(), textLeftHolder.tvText);
    }

    /**
     * 音频右侧
     */
    private void bindAudioRight(int pos, final SendGroupsMsgBean message) {
        // Stores the direction as a keyed tag on the play icon, separate from the plain tag that
        // playAudio sets.
        audioRightHolder.ivPlay.setTag(R.drawable.chat_audio_playing_left_anim,
                message.getMsgType());

        boolean sameTime = isSameTimeAsPrevious(pos, message);
        Date msgDate = DateUtils.parseDate(message.getDt());
        if (sameTime) {
            audioRightHolder.right_chat_time.setVisibility(View.GONE);
        } else {
            bindTime(sameTime, audioRightHolder.right_chat_time, msgDate);
        }

        if (message.getSenderType() == 1) {
            audioRightHolder.llAudio.
                    setBackgroundResource(R.drawable.chat_from_bg_right_teacher);
        } else {
            audioRightHolder.llAudio.
                    setBackgroundResource(R.drawable.chat_from_bg_right_parent);
        }

        // Only the first audio attachment is used; with none, no click listener, length text or
        // width change is applied.
        if (message.getAudios() != null && message.getAudios().size() > 0) {
            Audio audio = message.getAudios().get(0);
            setupAudioClick(message, audio,
                    audioRightHolder.ivPlay,
                    audioRightHolder.llAudio, null, message.getMsgType());

            // A duration of 200 or more is treated as milliseconds and turned into whole seconds;
            // smaller values are shown as they are. Example: 3500 becomes 3 and shows 3"; 150
            // shows 150".
            int duration = audio.getDuration();

            if (duration>=200){
                duration = duration/1000;
                String s = duration+"\"";
                audioRightHolder.tvAudioLength.setText(s);

            }else {
                String s = duration+"\"";
                audioRightHolder.tvAudioLength.setText(s);

            }

            // The bubble width is based on the value after the conversion above.
            setAudioBubbleWidth(audioRightHolder.llAudio, duration);
        }

        // Right-side rows always name the logged-in user and their role.
        String userName = currentUser.getUserName();
        audioRightHolder.tvName.setText(userName  + getRoleLabel(currentUser.getUserType()));

        audioRightHolder.tvAudioLength.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(currentUser.getAvatarThumb())) {
            Picasso.with(context).load(currentUser.getAvatarThumb()).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(audioRightHolder.civIcon);
        } else {
            Picasso.with(context).load(R.mipmap.default_avater).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(audioRightHolder.civIcon);
        }

        switch (message.getIsSending()) {
            case -1:
                audioRightHolder.pbAudioRightSending.setVisibility(View.VISIBLE);
                audioRightHolder.tvAudioRightSendFailed.setVisibility(View.GONE);
                break;
            case 0:
                audioRightHolder.pbAudioRightSending.setVisibility(View.GONE);
                audioRightHolder.tvAudioRightSendFailed.setVisibility(View.VISIBLE);

                // Retry sets the state back to -1 and refreshes the list so the spinner shows at
                // once, then hands the message to the presenter's upload with 700.
                audioRightHolder.tvAudioRightSendFailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        message.setIsReSend(true);

                        if (context instanceof ChatActivity) {
                            message.setIsSending(-1);
                            notifyDataSetChanged();
                            ((ChatPresenter) ((ChatActivity) context).presenter).upload(message, 700);
                        }
                    }
                });
                break;
            case 1:
                audioRightHolder.pbAudioRightSending.setVisibility(View.GONE);
                audioRightHolder.tvAudioRightSendFailed.setVisibility(View.GONE);
                break;
        }
    }

    private void bindAudioLeft(int pos, final SendGroupsMsgBean message) {
        // Stores the direction as a keyed tag on the play icon, as bindAudioRight does.
        audioLeftHolder.ivPlay.setTag(R.drawable.chat_audio_playing_right_anim, message.getMsgType());

        boolean sameTime = isSameTimeAsPrevious(pos, message);
        Date msgDate = DateUtils.parseDate(message.getDt());
        if (sameTime) {
            audioLeftHolder.left_chat_time.setVisibility(View.GONE);
        } else {
            bindTime(sameTime, audioLeftHolder.left_chat_time, msgDate);
        }

        if (message.getSenderType() == 1) {
            audioLeftHolder.llAudio.setBackgroundResource(R.drawable.chat_from_bg_left_teacher);
        } else {
            audioLeftHolder.llAudio.setBackgroundResource(R.drawable.chat_from_bg_left_parent);
        }

        // Passes the unread label into setupAudioClick so playback can hide it.
        if (message.getAudios() != null && message.getAudios().size() > 0) {
            Audio audio = message.getAudios().get(0);
            setupAudioClick( message, audio,
                    audioLeftHolder.ivPlay, audioLeftHolder.llAudio, audioLeftHolder.tvReaded,message.getMsgType());

            int duration = audio.getDuration();
            if (duration>=200){
                duration = duration/1000;
                String s = duration+"\"";
                audioLeftHolder.tvAudioLength.setText(s);

            }else {
                String s = duration+"\"";
                audioLeftHolder.tvAudioLength.setText(s);

            }

            setAudioBubbleWidth(audioLeftHolder.llAudio, duration);

            // isreadaudio 0 shows the unread marker; any other value hides it.
            if (message.getIsreadaudio() == 0) {
                audioLeftHolder.tvReaded.setVisibility(View.VISIBLE);
            } else {
                audioLeftHolder.tvReaded.setVisibility(View.GONE);
            }
        }

        audioLeftHolder.tvAudioLength.setVisibility(View.VISIBLE);
        String userName = message.getSenderName() + getSenderRoleLabel(message);


        audioLeftHolder.tvName.setText(userName);

        if (!TextUtils.isEmpty(message.getSenderThumb())) {
            Picasso.with(context).load(message.getSenderThumb()).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(audioLeftHolder.civIcon);
        } else {
            Picasso.with(context).load(R.mipmap.default_avater).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(audioLeftHolder.civIcon);
        }
    }

    /**
     * 图片右侧
     */
    private void bindPicRight(int pos, final SendGroupsMsgBean message) {
        // Same layout steps as bindPicRight's siblings: time label, bubble background by sender
        // type, then name and avatar of the current user.
        boolean sameTime = isSameTimeAsPrevious(pos, message);
        Date msgDate = DateUtils.parseDate(message.getDt());
        if (sameTime) {
            picRightHolder.right_chat_time.setVisibility(View.GONE);
        } else {
            bindTime(sameTime, picRightHolder.right_chat_time, msgDate);
        }
        if ((message.getSenderType() == 1)) {
            picRightHolder.ll_picture.setBackgroundResource(R.drawable.chat_from_bg_right_teacher);
        } else {
            picRightHolder.ll_picture.setBackgroundResource(R.drawable.chat_from_bg_right_parent);
        }

        String userName = currentUser.getUserName() + getRoleLabel(currentUser.getUserType());
        picRightHolder.tvName.setText(userName);

        if (!TextUtils.isEmpty(currentUser.getAvatarThumb())) {
            Picasso.with(context).load(currentUser.getAvatarThumb()).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(picRightHolder.civIcon);
        } else {
            Picasso.with(context).load(R.mipmap.default_avater).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(picRightHolder.civIcon);
        }

        // Direction "0" makes bindImages load the picture from the local file path.
        bindImages(message.getImages(), picRightHolder.ivPic, "0");

        switch (message.getIsSending()) {
            case -1:
                picRightHolder.pbPicRightSending.setVisibility(View.VISIBLE);
                picRightHolder.tvPicRightSendFailed.setVisibility(View.GONE);
                break;
            case 0:
                picRightHolder.pbPicRightSending.setVisibility(View.GONE);
                picRightHolder.tvPicRightSendFailed.setVisibility(View.VISIBLE);

                // Retry sets the state to -1 and refreshes the list before handing the message to
                // the presenter's upload with 500.
                picRightHolder.tvPicRightSendFailed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        message.setIsReSend(true);

                        if (context instanceof ChatActivity) {
                            message.setIsSending(-1);
                            notifyDataSetChanged();
                            ((ChatPresenter) ((ChatActivity) context).presenter).upload(message, 500);
                        }

                    }
                });
                break;
            case 1:
                picRightHolder.pbPicRightSending.setVisibility(View.GONE);
                picRightHolder.tvPicRightSendFailed.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 图片左侧
     */
    private void bindPicLeft(int pos, SendGroupsMsgBean message) {
        // Received picture rows take name, role and avatar from the message's sender fields.
        boolean sameTime = isSameTimeAsPrevious(pos, message);
        Date msgDate = DateUtils.parseDate(message.getDt());
        if (sameTime) {
            picLeftHolder.left_chat_time.setVisibility(View.GONE);
        } else {
            bindTime(sameTime, picLeftHolder.left_chat_time, msgDate);
        }

        if (message.getSenderType() == 1) {//发送者是老师还是家长，显示不同背景，
            picLeftHolder.ll_picture.setBackgroundResource(R.drawable.chat_from_bg_left_teacher);
        } else {
            picLeftHolder.ll_picture.setBackgroundResource(R.drawable.chat_from_bg_left_parent);
        }
        String userName = message.getSenderName() + getSenderRoleLabel(message);

        picLeftHolder.tvName.setText(userName);


        if (!TextUtils.isEmpty(message.getSenderThumb())) {
            Picasso.with(context).load(message.getSenderThumb()).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(picLeftHolder.civIcon);
        } else {
            Picasso.with(context).load(R.mipmap.default_avater).
                    placeholder(R.mipmap.default_avater).
                    error(R.mipmap.default_avater).into(picLeftHolder.civIcon);
        }
        // Direction "1" makes bindImages load the picture from its remote original URL.
        bindImages(message.getImages(), picLeftHolder.ivPic, "1");
    }


    /**
     * Returns true when this message formats to the same time as the previous one, and the caller
     * then hides the time label. Row 0 always shows its time.
     */
    private boolean isSameTimeAsPrevious(int pos, SendGroupsMsgBean message) {
        // Both times go through parse then format, so two messages count as the same when their
        // formatted strings match under DateUtils.isSameTime.
        boolean isSame = false;
        String currentTime = DateUtils.formatDate(DateUtils.parseDate(message.getDt()));
        if (pos > 0) {
            String previousTime = DateUtils.formatDate(DateUtils.parseDate(getMessage(pos - 1).getDt()));

            isSame = DateUtils.isSameTime(previousTime, currentTime);
        }
        return isSame;
    }

    /**
     * Shows the first image of a message, or hides the image view when the list is null or empty.
     */
    private void bindImages(final List<Image> images, ImageView imageView, String msgType) {
        if (images != null && images.size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            Image image = images.get(0);
            final String imageUrl = image.getOriginal();

            // Own pictures load from the local file; received ones load from the URL. Both are
            // scaled to fit in 120 by 120 dp.
            if (msgType.equals("0")) {
                Picasso.with(context).
                        load(new File(image.getFilePath())).centerInside().
                        resize(ScreenUtils.dip2px(context, 120.0F), ScreenUtils.dip2px(context, 120.0F)).
                        placeholder(R.mipmap.default_pic).
                        error(R.mipmap.default_pic).into(imageView);
            } else {
                Picasso.with(context).
                        load(imageUrl).centerInside().
                        resize(ScreenUtils.dip2px(context, 120.0F), ScreenUtils.dip2px(context, 120.0F)).
                        placeholder(R.mipmap.default_pic).
                        error(R.mipmap.default_pic).into(imageView);
            }


            // A tap always opens the remote original URL in the full-screen dialog, even when the
            // thumbnail came from a local file.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPictureDialog(context, imageUrl);
                }
            });

            // Forwards a long press to the view three parents up so the row's own long-press
            // handling runs; returning false reports that this listener did not consume the event.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    View v = (View) view.getParent().getParent().getParent();
                    v.performLongClick();
                    return false;
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Callers pass false for hidden since they hide the label themselves when the time matches the
     * previous row.
     */
    private void bindTime(boolean hidden, TextView tvTime, Date msgDate) {
        if (hidden) {
            tvTime.setVisibility(View.GONE);
        } else {
            // A date that formats to an empty string hides the label; otherwise the text comes
            // from formatChatTime.
            String strDate = DateUtils.formatDate(msgDate);
            if (TextUtils.isEmpty(strDate)) {
                tvTime.setVisibility(View.GONE);
            } else {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(DateUtils.formatChatTime(msgDate));
            }
        }
    }

    /**
     * Clears the view first so a recycled row does not keep the old text, because the loop below
     * appends.
     */
    private void bindEmojiText(String txt, TextView stv) {
        stv.setText("");

        // Removes the "[音频]" (audio) and "[图片]" (picture) markers from the content before emoji
        // parsing.
        String plainText = txt.replace("[音频]","").replace("[图片]","");

        // The parser returns a list of text and emoji pieces, each a CharSequence, which are
        // appended in order to build the styled text.
        ArrayList<Object> imagesList = EmojiParser.getInstance().parse(plainText);
        for (int i = 0; i < imagesList.size(); i++) {
            stv.append((CharSequence) imagesList.get(i));
        }
    }

    /**
     * Makes the audio bubble tappable and chooses where the clip is played from. tvReaded is null
     * for own rows; playAudio reads it only for received messages, which never reach it with a
     * null label.
     */
    private void setupAudioClick(final SendGroupsMsgBean message, final Audio audio, final ImageView ivPlay,
                                 final LinearLayout llAudio, final TextView tvReaded, final String type) {
        // With no audio object, the play icon is hidden and no listener is set.
        if (audio != null) {
            llAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String localPath = audio.getFilePath();
                    // An own clip with a local path plays the recorded file, found by its file
                    // name after the last "/".
                    if ("0".equals(type) && !TextUtils.isEmpty(localPath)) {
                        String fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
                        playAudio(tvReaded, message, ivPlay, type, fileName);
                    } else {
                        String url = audio.getUrl();
                        // Otherwise the file name is the last URL path segment, and the clip is
                        // looked up in the audio cache directory under that name.
                        final String fileName = url.substring(url.lastIndexOf("/") + 1);
                        String localAudioPath = FileCacheUtils.getAudioCacheDir(context) + File.separator + fileName;
                        File audioFile = new File(localAudioPath);
                        if (audioFile.exists()) {
                            playAudio(tvReaded, message, ivPlay, type, fileName);
                        } else {
                            HttpManager manager = HttpManager.getInstance();
                            // A missing file is downloaded to the cache path and played on
                            // success; progress and failure are ignored, so a failed download
                            // leaves the bubble silent.
                            manager.download(url, new DownloadListener(localAudioPath, fileName) {
                                @Override
                                public void onSuccess(File t) {
                                    playAudio(tvReaded, message, ivPlay, type, fileName);
                                }

                                @Override
                                public void onUIProgress(Progress progress) {

                                }

                                @Override
                                public void onFailure(Exception e) {

                                }
                            });
                        }
                    }
                }
            });
            ivPlay.setVisibility(View.VISIBLE);
        } else {
            ivPlay.setVisibility(View.GONE);
        }
    }

    /**
     * Starts or stops the clip and, for received audio, marks the message read in both the list
     * and the database.
     */
    private void playAudio(TextView tvReaded, final SendGroupsMsgBean message, ImageView ivPlay,
                           final String type, String fileName) {

        // The plain tag holds the direction; this is a different slot from the keyed tag set in
        // the bind methods.
        ivPlay.setTag(type);

        // Received audio uses the left animation, hides the unread marker, and updates read state
        // before returning.
        if (!"0".equals(type)) {
            togglePlayback(ivPlay, leftPlayingAnim, fileName, type);

            tvReaded.setVisibility(View.GONE);

            // Marks only the first list entry whose msgId matches, so the marker stays hidden when
            // the row is bound again.
            for (int i = 0; i < messages.size(); i++) {

                if (messages.get(i).getMsgId().equals(message.getMsgId())) {

                    messages.get(i).setIsreadaudio(1);
                    break;
                }
            }
            // A failing database update is printed and ignored; the in-memory flag above stays
            // set.
            try {
                SendGroupMsgDao msgDao = SendGroupMsgDao.getInstance(context);
                msgDao.updateUnReadForAudio(message.getMsgId());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // Own audio uses the right-side animation and changes no read state.
            togglePlayback(ivPlay, rightPlayingAnim, fileName, type);

        }
    }

    /**
     * Opens a full-screen transparent dialog that loads the image from the URL; an empty URL shows
     * nothing.
     */
    private void showPictureDialog(Context context, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            final Dialog dialog = new Dialog(context,
                    R.style.Transparent);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.alert_dialog_show_pic, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.alert_dialog_img);

            final ProgressBar showLoading = (ProgressBar) view.findViewById(R.id.pb_showloading);

            showLoading.setVisibility(View.VISIBLE);
            // The spinner is hidden when loading ends either way; on error a toast is shown with
            // the adapter's context.
            Picasso.with(context).load(imageUrl).into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    showLoading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    showLoading.setVisibility(View.GONE);
                    ToastUtils.showToastById(ChatMessageAdapter.this.context, R.string.load_picture_failed);
                }
            });

            // Tapping the picture closes the dialog.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(view);
            // Sets both dimensions to MATCH_PARENT on the window attributes so the dialog fills
            // the screen.
            WindowManager.LayoutParams layoutParams = dialog.getWindow()
                    .getAttributes();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.show();
        }
    }

    /**
     * Single-player toggle: tapping the icon that is playing stops it, and tapping any other icon
     * switches playback to that clip.
     */
    private void togglePlayback(ImageView iv, AnimationDrawable drawable,
                                String fileName, String type) {
        // A null current file name means nothing is playing, so the clip starts right away.
        if (audioPlayer.getCurrentFileName() == null) {
            playbackTracker.setPlayingView(iv, drawable);
            audioPlayer.playAudio(fileName, type);
        } else {
            // Compared by reference: only the very same ImageView as the one recorded counts as a
            // second tap.
            if (iv == playbackTracker.getPlayingView()) {
                audioPlayer.release();
            } else {
                playbackTracker.setPlayingView(iv, drawable);
                audioPlayer.playAudio(fileName, type);
            }
        }
    }

    /**
     * Maps a duration in seconds to a width in steps of sixtieths: 4.8 per second up to 5 s, 1.2
     * per second from 34 up to 10 s, 0.6 per second from 40 up to 60 s, and 60 for longer clips or
     * for zero or less.
     */
    private void setAudioBubbleWidth(LinearLayout llAudio, float duration) {

        float width = 0;
        // Example: duration 3 gives 20 + 14.4 = 34.4, so with bubbleMaxWidth 540 the width is 34.4
        // / 60 * 540 = 309.6, stored as 309.
        if (duration > 0 && duration <= 5) {
            width = 20 + 4.8f * duration;
        } else if (duration > 5 && duration <= 10) {
            width = 34 + (duration - 5) * 1.2f;
        } else if (duration > 10 && duration <= 60) {
            width = 40 + (duration - 10) * 0.6f;
        } else {
            width = 60;
        }
        // Scales the 0 to 60 value to a share of bubbleMaxWidth; the 60 case gives exactly
        // bubbleMaxWidth.
        width = (width / 60f * bubbleMaxWidth);

        ViewGroup.LayoutParams layoutParams = llAudio.getLayoutParams();
        // Widths below minBubbleWidth are raised to it, then the cast cuts off any fraction.
        layoutParams.width = (int) (width < minBubbleWidth ? minBubbleWidth
                : width);
        llAudio.setLayoutParams(layoutParams);
    }

    /**
     * Each constant is also an index into layoutIds, so the order here must match the layout order
     * there.
     */
    private static final int TYPE_TEXT_LEFT = 0;
    private static final int TYPE_TEXT_RIGHT = 1;
    private static final int TYPE_AUDIO_LEFT = 2;
    private static final int TYPE_AUDIO_RIGHT = 3;
    private static final int TYPE_PIC_LEFT = 4;
    private static final int TYPE_PIC_RIGHT = 5;

    /**
     * Holds each type constant at its own index; its length gives the view type count.
     */
    private static final int[] viewTypes = new int[]{TYPE_TEXT_LEFT,
            TYPE_TEXT_RIGHT, TYPE_AUDIO_LEFT, TYPE_AUDIO_RIGHT, TYPE_PIC_LEFT,
            TYPE_PIC_RIGHT};

    /**
     * Indexed by view type: text left, text right, audio left, audio right, picture left, picture
     * right.
     */
    private static final int[] layoutIds = new int[]{
            R.layout.list_view_item_text_left,
            R.layout.list_view_item_text_right,
            R.layout.list_view_item_audio_left,
            R.layout.list_view_item_audio_right,
            R.layout.list_view_item_pic_left,
            R.layout.list_view_item_pic_right};

    /**
     * Static, so they are shared by every instance of this adapter; getView sets one and the bind
     * methods read it within the same call.
     */
    private static ViewHolderPicRight picRightHolder = null;
    private static ViewHolderPicLeft picLeftHolder = null;
    private static ViewHolderTextRight textRightHolder = null;
    private static ViewHolderTextLeft textLeftHolder = null;
    private static ViewHolderAudioLeft audioLeftHolder = null;
    private static ViewHolderAudioRight audioRightHolder = null;

    /**
     * Sender type 1 gives "老师" (teacher), 2 gives "家长" (parent), and 3 or any other value gives
     * "学生" (student), in the form " (role)".
     */
    private String getSenderRoleLabel(SendGroupsMsgBean message) {
        String role = "学生";
        if (message.getSenderType() == 1) {
            role = "老师";
        } else if (message.getSenderType() == 2) {
            role = "家长";
        } else if (message.getSenderType() == 3) {
            role = "学生";
        }
        return " (" + role + ")";
    }

    /**
     * Same mapping as getSenderRoleLabel, but it takes the type directly so it can be used with
     * the current user's user type.
     */
    private String getRoleLabel(int type) {
        String role = "学生";
        if (type == 1) {
            role = "老师";
        } else if (type == 2) {
            role = "家长";
        } else if (type == 3) {
            role = "学生";
        }
        return " (" + role + ")";
    }
}
