/*
 * Runs one chat screen, either with a single contact or with a group, chosen in getIntentData from
 * the intent extras. History is read from SendGroupMsgDao into ChatMessageAdapter and shown in an
 * XListView: the last page is loaded on start, older pages on pull, and unread rows whenever an
 * Event.ItemListEvent arrives. A new text, image or audio message is built twice by
 * buildMessageBean. One copy is rewritten and stored locally, and the other is shown and sent,
 * with images and audio first going through ChatPresenter.upload. sendMessage wraps the bean's
 * fields in a JSON payload inside an IMMessageEntity and posts it over HTTP. The reply sets the
 * bean's isSending flag and the stored row's status. The shared fields receiverId, sendType,
 * groupType, groupId and isGroup, set once from the intent, decide every query, payload and
 * storage rule.
 */
package cn.torsalio.kindergarten.ui.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.IMRequestHandler;
import cn.torsalio.im.mqtt.manager.IMManager;
import cn.torsalio.im.utils.IMPlatformType;
import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.BasePagerAdapter;
import cn.torsalio.kindergarten.base.PermissionsChecker;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Audio;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Event;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.ui.contact.GroupDetailActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.EmoticonHelper;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.utils.NetworkUtils;
import cn.torsalio.kindergarten.utils.PermissionHelper;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.utils.audio.AudioRecordUtil;
import cn.torsalio.kindergarten.widget.XListView;

import com.alibaba.fastjson.JSON;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChatActivity extends BaseMvpActivity implements View.OnClickListener, ChatView,
        AudioRecordListener, XListView.XListViewListener {

    private static final String TAG = "ChatActivity";

    /**
     * The replaceAll turns the pattern into "%s::%s::%s", so generateMsgId joins its three parts
     * with double colons.
     */
    protected static final String MSG_ID_FORMAT = "%s_%s_%s".replaceAll("_", "::");

    public static final String EXTRA_PERSON_CONTACTS = "personContacts";
    public static final String EXTRA_GROUPS = "groups";

    /**
     * Request codes for onActivityResult: 0x12 is 18 for a camera shot and 0x13 is 19 for a
     * gallery pick.
     */
    public static final int CAMERA_REQUEST_CODE = 0x00000012;                   //相机
    public static final int IMAGE_PICK_REQUEST_CODE = 0x00000013;               //从相册选择图片

    /**
     * Exactly one of personContacts and groupInfo drives the chat: a non-null personContacts
     * selects the single-chat branch in getIntentData, and groupInfo is read only otherwise.
     */
    private ContactsInformation personContacts;
    private ContactsGroups groupInfo;
    private boolean isGroup;
    /**
     * The chat partner's id for single chats, or "0" for group chats, where groupId identifies the
     * target instead.
     */
    protected String receiverId;
    private int receiverType;
    protected String chatName;
    /**
     * The partner id as an int for DAO queries; it stays 0 in group chats.
     */
    protected int chatId;

    private IMManager imManager;

    private List<GridView> faceViews;
    private LinearLayout faceContainer;
    private LinearLayout morePanel;

    //底部 按钮及布局
    private CheckBox emoticonCheckBox, moreCheckBox, voiceCheckBox;
    private RelativeLayout editTextLayout;
    private Button sendButton;
    private EditText inputEditText;
    private LinearLayout buttonContainer;
    private XListView listView;
    private TextView speakingText;

    private PermissionsChecker permissionsChecker;

    private String messageContent;
    private String selectedImagePath;
    private ArrayList<String> selectedImages = new ArrayList<>();

    private ChatMessageAdapter messageAdapter;
    private int pageIndex = 0;
    private int contactType;                    //联系人类型

    /**
     * The value 1 is used for single chats and 3 for group chats; it is passed to every history
     * query and copied into each outgoing bean and payload.
     */
    private int sendType = 1;                    //消息类型
    /**
     * The value 0 is used for single chats and 20 for group chats.
     */
    private int groupType = 0;                  //群类型
    private String groupId = "0";               //群Id
    /**
     * Passed unchanged as the offset argument of both history queries.
     */
    private int messageOffset = 0;

    private ChatInputHelper inputHelper;

    /**
     * Set by openCamera and read back in onActivityResult once the camera returns, so it must
     * outlive the round trip to the camera app.
     */
    private File cameraImageFile;
    private File recordFile;

    protected List<SendGroupsMsgBean> messageList = new ArrayList<>();

    /**
     * Shared gate between loadMessages and onEventMainThread: while false, a page load is running
     * and both skip their work.
     */
    private boolean isLoadDataComplete = true;

    /**
     * The last recording length in milliseconds; saveSentMessage divides it by 1000 again for the
     * stored copy.
     */
    private int audioDuration;

    /**
     * Keeps a second ACTION_DOWN from starting another recording while one is running.
     */
    private boolean isRecording = false;

    private AudioRecordUtil audioRecordUtil;
    private AnimationDrawable recordAnimation;

    /**
     * A floating overlay attached straight to the WindowManager rather than to this layout, so it
     * can show recording state above the whole screen.
     */
    private View recordDialogView;
    private ImageView recordDialogImage;
    private TextView recordDialogText;

    /**
     * faceCount, pageIndex and emoticonText are handed to EmoticonHelper.setup in findWidgets and
     * replaced with the values it reports back.
     */
    private int faceCount = 0;

    /**
     * Returns the presenter built by newChatPresenter; sendAudioMessage and sendImage cast the
     * base presenter back to ChatPresenter to call upload.
     */
    @Override
    public BasePresenter createPresenter() {
        return newChatPresenter();
    }

    private String emoticonText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancels the notification whose id came in the intent, but only when that id is 0; with
        // no "id" extra the default -1 skips the cancel.
        if (getIntent().getIntExtra("id", -1) == 0) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(getIntent().getIntExtra("id", 0));
        }
        this.setContentView(R.layout.activity_chat);
    }


    @Override
    protected void getIntentData() {
        // With no extras at all, every chat field keeps its initializer, such as sendType 1 and
        // groupId "0".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            personContacts = (ContactsInformation) bundle.getSerializable(EXTRA_PERSON_CONTACTS);
            groupInfo = (ContactsGroups) bundle.getSerializable(EXTRA_GROUPS);
            // This flag is overwritten in both branches below, so the contact object, not the
            // extra, decides the mode.
            isGroup = bundle.getBoolean("isGroup");
            if (personContacts != null) {
                isGroup = false;
                receiverId = String.valueOf(personContacts.getId());
                receiverType = personContacts.getType();
                chatName = personContacts.getName();
                // Requires a contact id that fits an int; a larger id makes parseInt throw
                // NumberFormatException.
                chatId = Integer.parseInt(receiverId);
                sendType = 1;
                groupType = 0;
                groupId = "0";
                contactType = personContacts.getType();
            } else {
                // A missing person contact means group mode, so groupInfo must be present here or
                // getName fails.
                isGroup = true;
                // Only group chats get the right-hand "群成员" button, so the tv_right_text case in
                // onClick is reachable only in group mode.
                tv_right_text.setOnClickListener(this);
                tv_right_text.setVisibility(View.VISIBLE);
                tv_right_text.setText("群成员");
                receiverId = "0";
                chatName = groupInfo.getName();
                receiverType = groupInfo.getType();
                contactType = 0;
                chatId = 0;
                sendType = 3;
                groupId = groupInfo.getId();
                groupType = 20;
            }
        }
    }

    @Override
    protected void findWidgets() {

        voiceCheckBox = (CheckBox) findView(R.id.cb_yuyin);
        speakingText = (TextView) findView(R.id.tv_speaking);

        // Used at touch and click time to check camera, storage and audio permissions before
        // asking PermissionHelper for them.
        permissionsChecker=new PermissionsChecker(mContext);

        listView = (XListView) findView(R.id.pullRecycler);
        // Pull-to-refresh is on and load-more is off; the XListView then calls back into onRefresh
        // and onLoadMore on this activity.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        inputEditText = (EditText) findView(R.id.et_sendmessage);

        editTextLayout = (RelativeLayout) findView(R.id.edittext_layout);

        sendButton = (Button) findView(R.id.btn_send);

        ViewPager vPager = (ViewPager) findView(R.id.vPager);
        faceContainer = (LinearLayout) findView(R.id.ll_face_container);
        buttonContainer = (LinearLayout) findView(R.id.ll_btn_container);
        emoticonCheckBox = (CheckBox) findView(R.id.iv_emoticons_normal);
        moreCheckBox = (CheckBox) findView(R.id.btn_more);
        emoticonCheckBox.setVisibility(View.VISIBLE);
        morePanel = (LinearLayout) findView(R.id.more);

        imManager = IMManager.getInstance(mContext);

        // EmoticonHelper builds the face grid pages around inputEditText; the fields are then
        // refreshed from its getters, so faceViews is null until this runs.
        EmoticonHelper emoticonHelper = new EmoticonHelper();
        emoticonHelper.setup(this, inputEditText, faceViews, faceCount, pageIndex, emoticonText);
        faceViews = emoticonHelper.getFaceViews();
        faceCount = emoticonHelper.getFaceCount();
        pageIndex = emoticonHelper.getPageIndex();
        emoticonText = emoticonHelper.getEmoticonText();

        BasePagerAdapter basePagerAdapter = new BasePagerAdapter();
        basePagerAdapter.setViews(faceViews);
        vPager.setAdapter(basePagerAdapter);

        // Four dot views mark the face pages; MyOnPageChanger receives them with the current
        // pageIndex to track which page is shown.
        ArrayList<View> pointViews = new ArrayList<>();
        // 添加显示页面数的圆点
        pointViews.add(findViewById(R.id.dot_0));
        pointViews.add(findViewById(R.id.dot_1));
        pointViews.add(findViewById(R.id.dot_2));
        pointViews.add(findViewById(R.id.dot_3));
        vPager.addOnPageChangeListener(new MyOnPageChanger(pointViews, pageIndex));

        initRecordView();

        // The adapter is created here, before initComponent runs loadLastPage, which adds to it
        // and scrolls it.
        messageAdapter = new ChatMessageAdapter(this, screenWidth, messageList);
        listView.setAdapter(messageAdapter);

        // 清掉消息通知
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the app notification posted under id 100, in addition to the intent-supplied id
        // handled in onCreate.
        manager.cancel(100);
    }

    /**
     * Guards the WindowManager.addView below so the overlay is attached once; onDestroy removes it
     * again.
     */
    private boolean isRecordViewAdded;

    private void initRecordView() {
        audioRecordUtil = new AudioRecordUtil(mContext, this);
        recordAnimation = (AnimationDrawable) ContextCompat.getDrawable(mContext, R.drawable.chat_record_audio_dialog_anim);
        recordDialogView = LayoutInflater.from(this).inflate(R.layout.chat_record_audio_dialog, null);
        recordDialogImage = (ImageView) recordDialogView.findViewById(R.id.record_audio_dialog_img);
        recordDialogText = (TextView) recordDialogView.findViewById(R.id.record_audio_dialog_txt);

        // The overlay starts hidden and is shown by showRecordPrepare or showRecording, driven by
        // AudioRecordUtil through this AudioRecordListener.
        recordDialogView.setVisibility(View.INVISIBLE);
        // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let touches and key input pass through the
        // overlay to the hold-to-talk button beneath it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        if (!isRecordViewAdded) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(recordDialogView, params);
            isRecordViewAdded = true;
        }

        // Hold-to-talk: press starts recording, releasing inside the button stops and sends,
        // releasing above it cancels, and moving only updates the hint.
        speakingText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (permissionsChecker.lacksPermission("android.permission.RECORD_AUDIO")) {
                    PermissionHelper.getInstance(mContext).requestPermissions(ChatActivity.this,"android.permission.RECORD_AUDIO");
                }
                // Masking with ACTION_MASK strips the pointer index bits, so multi-touch variants
                // of these actions still match.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isRecording) {
                            audioRecordUtil.startRecording();
                            isRecording = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A negative y is above the top edge of speakingText. For example, sliding
                        // 40 px above the button gives y = -40, so release cancels instead of
                        // sending.
                        if (event.getY() < 0) {
                            audioRecordUtil.cancelRecording();
                            recordAnimation.stop();
                            recordDialogView.setVisibility(View.INVISIBLE);
                            isRecording = false;
                        } else {
                            // stopRecording reports back through onRecordFinished,
                            // showRecordTooShort or showRecordError, which hide the overlay.
                            audioRecordUtil.stopRecording();
                            isRecording = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Mirrors the ACTION_UP rule so the hint always tells the user what
                        // releasing at the current spot will do.
                        if (event.getY() < 0) {
                            recordDialogText.setText(getString(R.string.release_to_cancel));
                            recordDialogText.setBackgroundResource(R.drawable.recording_text_hint_bg);
                        } else {
                            recordDialogText.setText(getString(R.string.move_up_to_cancel));
                            recordDialogText.setBackgroundColor(Color.TRANSPARENT);
                        }
                        break;
                    default:
                        break;
                }
                // Returning true claims the gesture, so this listener keeps receiving the MOVE and
                // UP events after DOWN.
                return true;
            }
        });
    }

    @Override
    protected void initComponent() {
        // Runs after the chat fields are set, since the title, the history query and the unread
        // reset all read them.
        title.setText(chatName);
        loadLastPage();
        updateUnreadCount();
        // The input helper controls keyboard and panel switching for showKeyboardInput,
        // showMorePanel and onBackPressed, so those must not run before this line.
        inputHelper = ChatInputHelper.create(this).setMorePanel(morePanel).setListView(listView).setInputView(inputEditText).build();
    }

    private void loadMessages(int direction) {
        // isLoadDataComplete is true when idle. It is set false during the query so overlapping
        // loads and incoming-message handling are skipped.
        if (isLoadDataComplete) {
            isLoadDataComplete = false;
            try {
                // Loads the page next to the oldest message on screen: getMessage(0).getDt()
                // anchors the query, and direction is 1 when called from onLoadMore.
                messageList = SendGroupMsgDao.getInstance(mContext).QueryMsgListFromMessageType(
                        sendType, chatId, groupId, groupType, messageOffset,
                        0, messageAdapter.getMessage(0).getDt(),
                        direction,
                        0
                );
                // Older rows go on top, and the selection jumps to position 0 so the view starts
                // at the start of the new page.
                if (null != messageList && messageList.size() > 0) {
                    messageAdapter.prependMessages(messageList);
                    messageAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                }
                isLoadDataComplete = true;
                listView.stopRefresh();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                isLoadDataComplete = true; // an empty chat has no top message to anchor on: stay idle
                listView.stopRefresh();
            } catch (Exception e) {
                e.printStackTrace();
                isLoadDataComplete = true; // an empty chat has no top message to anchor on: stay idle
                listView.stopRefresh();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(mContext);
    }

    /**
     * Runs on the main thread for each Event.ItemListEvent; while a page load is in progress the
     * event is dropped, not queued.
     */
    public void onEventMainThread(Event.ItemListEvent event) {
        List<SendGroupsMsgBean> noReadMessageList = new ArrayList<>();
        LogUtils.log(TAG, "isLoadDataComplete:" + isLoadDataComplete);
        if (isLoadDataComplete) {
            try {
                // Unread rows are looked up by groupId with flag 1 in group chats, or by
                // receiverId with flag 0 in single chats.
                noReadMessageList = SendGroupMsgDao.getInstance(mContext).queryUnReadMsg(isGroup ? groupId : receiverId, isGroup ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (noReadMessageList != null && noReadMessageList.size() > 0) {
                messageAdapter.addMessages(noReadMessageList);
                messageAdapter.notifyDataSetChanged();
                LogUtils.log(TAG, "lastposition:" + listView.getLastVisiblePosition() + "    count:" + messageAdapter.getCount());
                // Auto-scrolls only if the reader was near the bottom. For example, with 3 new
                // rows, 30 items and last visible position 27, 30 - 27 = 3 < 4, so it scrolls;
                // with last visible 20, 10 is not below 4, so it stays.
                if ((messageAdapter.getCount() - listView.getLastVisiblePosition()) < (noReadMessageList.size() + 1)) {
                    scrollToBottom();
                }

                // Marks the just-shown rows as read so their unread count is cleared.
                updateUnreadCount();
            }
        }
    }


    @Override
    protected void initListener() {
        super.initListener();
        voiceCheckBox.setOnClickListener(this);
        emoticonCheckBox.setOnClickListener(this);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button and the more toggle share one slot: any text shows send, and
                // empty text brings back the more toggle.
                if (!TextUtils.isEmpty(s)) {
                    moreCheckBox.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);

                } else {
                    moreCheckBox.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the text field returns to plain keyboard mode and clears all three panel
        // toggles.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    showKeyboardInput();
                    emoticonCheckBox.setChecked(false);
                    moreCheckBox.setChecked(false);
                    voiceCheckBox.setChecked(false);
                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
    }

    /**
     * The recording overlay was added to the WindowManager in initRecordView, so it is removed
     * here as the activity ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(recordDialogView);
    }

    /**
     * Builds the ChatPresenter on the application context field mContext.
     */
    public ChatPresenter newChatPresenter() {
        return new ChatPresenter(mContext);
    }

    /**
     * 加载本地聊天记录并定位到底部
     *
     */
    private void loadLastPage() {
        // The query below replaces messageList, and the rows reach the screen only through
        // messageAdapter.addMessages.
        messageList.clear();
        try {
            // Fetches the newest page for this chat using the same type, id and group keys as
            // loadMessages.
            messageList = SendGroupMsgDao.getInstance(mContext).QueryLastPageMsg(
                    sendType, chatId, groupId, groupType,
                    messageOffset
            );
            // When the chat has no stored messages, nothing below runs and the list keeps its
            // earlier visibility.
            if (messageList != null && messageList.size() > 0) {
                messageAdapter.addMessages(messageList);
                // The adapter is set again after adding rows so the list rebuilds before
                // scrollToBottom selects the last item.
                listView.setAdapter(messageAdapter);
                scrollToBottom();
                if (messageAdapter.getCount() <= 0) {
                    listView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                }
                closeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the stored unread count for this chat; database errors are only printed, so the
     * screen still opens.
     */
    private void updateUnreadCount() {
        try {
            if (isGroup) {
                // Group chats reset by groupId alone with mode 3, and single chats reset by the
                // own user id and the partner id with mode 1.
                SendGroupMsgDao.getInstance(mContext).updateUnReadSumMsg("", "", groupId, "", 3);
            } else {
                SendGroupMsgDao.getInstance(mContext).updateUnReadSumMsg(
                        String.valueOf(role.getUserId()), receiverId, "", "", 1
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示或隐藏图标面板
     * @param view view
     */
    public void more(View view) {
        // The checked state is read after the click has already toggled it, so checked means the
        // user has just opened the panel.
        boolean checked = moreCheckBox.isChecked();
        emoticonCheckBox.setChecked(false);
        voiceCheckBox.setChecked(false);
        if (checked) {
            showMoreButtonsPanel();
        } else {
            showKeyboardInput();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The text is read here, checked with StringUtils.isBlank, and then read from the
                // field again inside buildMessageBean.
                messageContent = inputEditText.getText().toString();
                if (StringUtils.isBlank(messageContent)) {
                    ToastUtils.showToastById(mContext, R.string.can_not_send_empty_content);
                } else {
                    sendTextMessage();
                }
                break;
            case R.id.btn_take_picture:
                if (permissionsChecker.lacksPermission("android.permission.CAMERA")) {
                    PermissionHelper.getInstance(mContext).requestPermissions(this,"android.permission.CAMERA");
                }
                openCamera();
                break;
            case R.id.btn_picture:
                if (permissionsChecker.lacksPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                    PermissionHelper.getInstance(mContext).requestPermissions(this,"android.permission.READ_EXTERNAL_STORAGE");
                }
                openImagePicker();
                break;
            case R.id.iv_emoticons_normal:
                boolean checked = emoticonCheckBox.isChecked();
                moreCheckBox.setChecked(false);
                voiceCheckBox.setChecked(false);
                if (checked) {
                    showFacePanel();
                } else {
                    showKeyboardInput();
                }
                break;
            case R.id.cb_yuyin:
                checked = voiceCheckBox.isChecked();
                emoticonCheckBox.setChecked(false);
                moreCheckBox.setChecked(false);
                if (checked) {
                    showVoiceInput();
                } else {
                    showKeyboardInput();
                }
                break;
            // Opens the group detail screen with the same groupInfo this chat was started with.
            case R.id.tv_right_text:
                Bundle bundle = new Bundle();
                bundle.putSerializable(GroupDetailActivity.EXTRA_GROUP, groupInfo);
                ActivityUtils.startActivityWithBundle(this, GroupDetailActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onSendRequested(SendGroupsMsgBean sendGroupsMsgBean) {
        sendMessage(sendGroupsMsgBean);
    }

    /**
     * Marks the bean as failed (0) so the adapter can show it as not sent; sendAudioMessage and
     * sendImage call this directly when offline.
     */
    @Override
    public void onSendFailed(SendGroupsMsgBean sendGroupsMsgBean) {
        sendGroupsMsgBean.setIsSending(0);
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Posts the message over HTTP. The callbacks update both the on-screen bean and its stored
     * row, found by the local msgId.
     */
    private void sendHttpMessage(Context context, IMMessageEntity message, final SendGroupsMsgBean sendGroupsMsgBean) {
        imManager.sendMessageByHttp(context, message, new IMRequestHandler() {
            @Override
            public void onSuccess(Object response) {
                // A successful reply carries the server's IMMessageEntity, which supplies the
                // server-side id and creation time.
                IMMessageEntity imMessageEntity = (IMMessageEntity) response;
                onMessageSent(imMessageEntity);
            }

            public void onMessageSent(IMMessageEntity message) {
                imManager.setLastMessageTimeByCreateTime(mContext, message.getCreateTime());
                // Records the server time as the latest message time, then moves the stored row to
                // status 1 with the server muuid and createTime, keyed by the local msgId.
                try {
                    //更新数据库的消息的状态
                    SendGroupMsgDao.getInstance(mContext).updateMsgStatus(
                            sendGroupsMsgBean.getMsgId(), message.getMuuid(), 1, message.getCreateTime()
                    );
                } catch (Exception e) {
                    LogUtils.log(TAG, "插入数据库发生异常");
                    e.printStackTrace();
                }
                // isSending runs from -1 while sending to 1 when sent or 0 when failed; the
                // adapter redraws from this flag.
                sendGroupsMsgBean.setIsSending(1);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorCode, String message) {
                // On failure the row gets status 0 and keeps its local id in both id slots and its
                // local time, through ContactsDBHelper rather than SendGroupMsgDao.
                try {
                    //更新数据库的消息的状态
                    ContactsDBHelper.getInstance(mContext).updateMsgStatus(sendGroupsMsgBean.getMsgId(),
                            sendGroupsMsgBean.getMsgId(), 0, sendGroupsMsgBean.getDt());
                } catch (Exception e) {
                    LogUtils.log(TAG, "插入数据库发生异常");
                    e.printStackTrace();
                }
                sendGroupsMsgBean.setIsSending(0);
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Text path: build, check length, store, show, clear the input, then post over HTTP. No upload
     * step is needed, unlike images and audio.
     */
    private void sendTextMessage() {
        // Two beans are built because saveSentMessage rewrites sender, receiver, content and
        // status on the one it stores. messageBean stays as built for display and sending.
        SendGroupsMsgBean messageBean = buildMessageBean();
        SendGroupsMsgBean storedBean = buildMessageBean();
        storedBean.setMsgId(messageBean.getMsgId()); // the reply finds the stored row by this id
        messageContent = messageBean.getContent();
        // The limit is on the raw character count. A 251-character message only shows a toast;
        // nothing is stored or sent, and the text stays in the field for editing.
        if (!TextUtils.isEmpty(messageContent) && messageContent.length() > 250) {
            ToastUtils.showToast(mContext, "消息不能超过250个字符！");
        } else {
            messageBean.setMessageType(1);
            storedBean.setMessageType(1);
            // The input is cleared only after both beans are built, since buildMessageBean reads
            // its content from inputEditText.
            saveSentMessage(storedBean);
            messageAdapter.addMessage(messageBean);
            messageAdapter.notifyDataSetChanged();
            scrollToBottom();
            inputEditText.setText("");
            sendMessage(messageBean);
        }
    }


    /**
     * 发送消息
     *
     * @param sendGroupsMsgBean sendGroupsMsgBean
     */
    public void sendMessage(SendGroupsMsgBean sendGroupsMsgBean) {
        // 构造消息
        IMMessageEntity message = new IMMessageEntity();
        message.setAccountArea(ZjmApplication.getMsgServiceConnBean().getAccount());
        message.setBizSys("chat");
        message.setBizType("private");

        //设置from
        message.setFrom(role.getAreaAbb() + "_" + role.getUserType() + "_" + role.getUserId());

        // localMid carries the client-side msgId, which is the key the success and failure
        // callbacks use to find the stored row.
        message.setLocalMid(sendGroupsMsgBean.getMsgId());
        // The payload is built from the on-screen bean, so its sender and receiver fields keep
        // their unrewritten values.
        HashMap<String, Object> payload = buildPayload(sendGroupsMsgBean);
        message.setPayload(JSON.toJSONString(payload));
        message.setMimeType("text/json");
        if (isGroup) {
            // The target is the group's jid in group chats and the contact's jid otherwise; both
            // come from the objects read in getIntentData.
            message.setTo(groupInfo.getJid());
        } else {
            message.setTo(personContacts.getJid());
        }
        sendHttpMessage(mContext, message, sendGroupsMsgBean);
    }

    /**
     * Flattens the bean into the map that sendMessage serializes with fastjson; string fields that
     * are null are sent as empty strings, never as null.
     */
    private HashMap<String, Object> buildPayload(SendGroupsMsgBean sendGroupsMsgBean) {
        HashMap<String, Object> payload = new HashMap<>();
        // The bean itself is changed here: its remark becomes "android" before it is copied into
        // the map.
        sendGroupsMsgBean.setRemark("android");
        payload.put("msgId", "");
        payload.put("ext", "");
        payload.put("area", null == role.getAreaAbb() ? "" : role.getAreaAbb());
        payload.put("senderId", sendGroupsMsgBean.getSenderId());
        payload.put("senderType", sendGroupsMsgBean.getSenderType());
        payload.put("senderName", null == sendGroupsMsgBean.getSenderName() ? "" : sendGroupsMsgBean.getSenderName());
        payload.put("senderThumb", null == sendGroupsMsgBean.getSenderThumb() ? "" : sendGroupsMsgBean.getSenderThumb());
        payload.put("messageType", sendGroupsMsgBean.getMessageType());
        payload.put("title", null == sendGroupsMsgBean.getTitle() ? "" : sendGroupsMsgBean.getTitle());
        payload.put("url", null == sendGroupsMsgBean.getUrl() ? "" : sendGroupsMsgBean.getUrl());
        payload.put("content", null == sendGroupsMsgBean.getContent() ? "" : sendGroupsMsgBean.getContent());
        // dt is the time of this send, not the bean's creation time, so a resend carries a newer
        // dt than the stored row.
        payload.put("dt", System.currentTimeMillis());
        // A missing group id falls back to "0", the same value single chats use.
        payload.put("groupId", sendGroupsMsgBean.getGropuId() == null ? "0" : sendGroupsMsgBean.getGropuId());
        payload.put("groupName", sendGroupsMsgBean.getGroupName() == null ? "" : sendGroupsMsgBean.getGroupName());
        payload.put("groupType", sendGroupsMsgBean.getGroupType());
        payload.put("groupThumb", sendGroupsMsgBean.getGroupThumb() == null ? "" : sendGroupsMsgBean.getGroupThumb());
        payload.put("tid", 0);
        payload.put("images", sendGroupsMsgBean.getImages());
        payload.put("audios", sendGroupsMsgBean.getAudios());
        payload.put("sendType", sendGroupsMsgBean.getSendType());
        payload.put("remark", sendGroupsMsgBean.getRemark());
        // Single chats send subSendType -1 with the bean's receiver fields. Group chats use the
        // activity's receiverId ("0") and receiverType, and add subSendType 31 only when the group
        // type is 20.
        if (!isGroup) {
            payload.put("subSendType", -1);
            //接收方id
            payload.put("receiverId", sendGroupsMsgBean.getReceiverId());
            //接收方类型
            payload.put("receiverType", sendGroupsMsgBean.getReceiverType());
        } else {
            if (groupInfo.getType() == 20) {
                payload.put("subSendType", 31);
            }
            payload.put("receiverId", receiverId);
            payload.put("receiverType", receiverType);
        }
        payload.put("schoolId", sendGroupsMsgBean.getSchoolId());
        return payload;
    }

    /**
     * Limits the gallery picker to one image, matching onActivityResult, which sends only the
     * first path it returns.
     */
    private static final int MAX_SELECT_COUNT = 1;

    /***
     * 打开新的选择图片控件
     */
    public void openImagePicker() {
        // Starts MultiImageSelectorActivity without its camera tile; the result comes back under
        // IMAGE_PICK_REQUEST_CODE with the paths in "select_result".
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大图片选择数量
        intent.putExtra("max_select_count", MAX_SELECT_COUNT);
        // 设置模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // 默认选择
        intent.putExtra("default_list", selectedImages);
        startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE);
    }

    /**
     * 启动拍照程序
     */
    public void openCamera() {
        // Three preconditions each end in a toast: mounted external storage, an app that can
        // handle ACTION_IMAGE_CAPTURE, and a target file that exists.
        if (FileCacheUtils.isExternalStorageMounted()) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
                // The file name is the current time down to the minute, so two shots taken within
                // the same minute share one file name in the image cache.
                String imageCachePath = FileCacheUtils.getImageCacheDir(mContext)
                        + File.separator
                        + DateUtils.format(new Date().getTime(), new SimpleDateFormat("yyyyMMddHHmm"))
                        + ".jpg";

                cameraImageFile = new File(imageCachePath);
                // The empty file is created up front so the exists check below passes and the
                // camera app has a target to write into.
                if (!cameraImageFile.exists()) {
                    try {
                        cameraImageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (cameraImageFile != null && cameraImageFile.exists()) {
                    Uri mImageCaptureUri = Uri.fromFile(cameraImageFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    // The shot is written to cameraImageFile; onActivityResult sends that path
                    // when the result is RESULT_OK.
                    startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
                } else {
                    Toast.makeText(mContext, R.string.error_image_not_exist, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastUtils.showToast(mContext, "SD卡不存在，不能拍照");
        }
    }

    /**
     * AudioRecordUtil calls this before capture begins: the overlay is shown with a still first
     * frame and a prepare hint.
     */
    @Override
    public void showRecordPrepare() {
        recordDialogView.setVisibility(View.VISIBLE);
        recordDialogImage.setImageResource(R.drawable.record_animate_01);
        recordDialogText.setText(R.string.record_audio_dialog_prepare);
    }

    /**
     * Swaps the still frame for the animation and starts it; every finish, error or too-short path
     * stops it and hides the overlay.
     */
    @Override
    public void showRecording() {
        recordDialogView.setVisibility(View.VISIBLE);
        recordDialogImage.setImageDrawable(recordAnimation);
        recordDialogText.setText(R.string.record_audio_dialog_start);
        recordAnimation.start();
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onRecordReset() {
    }

    /**
     * recordFilePath is a name relative to the audio cache directory, so it is joined to that
     * directory before the exists check.
     */
    @Override
    public void onRecordFinished(String recordFilePath, int time) {
        recordAnimation.stop();
        recordDialogView.setVisibility(View.INVISIBLE);
        recordFile = new File(FileCacheUtils.getAudioCacheDir(this)
                + File.separator
                + recordFilePath);
        if (recordFile.exists()) {
            // time is in seconds and is stored in milliseconds. For example, 5 s becomes 5000 here
            // and goes back to 5 in the stored copy in saveSentMessage.
            audioDuration = time * 1000;
            sendAudioMessage(recordFile, audioDuration);
        } else {
            ToastUtils.showToast(getApplication(), "录音失败，请重试");
            recordFile = null;
        }
    }

    @Override
    public void showRecordError() {
        recordAnimation.stop();
        recordDialogView.setVisibility(View.INVISIBLE);
        ToastUtils.showToast(mContext, "录音出错");
    }

    @Override
    public void showRecordTooShort() {
        recordAnimation.stop();
        recordDialogView.setVisibility(View.INVISIBLE);
        ToastUtils.showToast(mContext, "录音时间太短");
    }

    /**
     * 发送音频消息
     */
    private void sendAudioMessage(File recordFile, int duration) {
        // Audio path: the recorded file is shown at once, then uploaded through ChatPresenter, or
        // marked failed at once when there is no network.
        Audio audio = new Audio();
        audio.setDuration(duration);
        audio.setFilePath(recordFile.getAbsolutePath());
        List<Audio> audios = new ArrayList<>();
        audios.add(audio);
        SendGroupsMsgBean messageBean = buildMessageBean();
        SendGroupsMsgBean storedBean = buildMessageBean();
        storedBean.setMsgId(messageBean.getMsgId()); // the reply finds the stored row by this id
        // Both beans hold the same list, so changes to its Audio made by saveSentMessage are seen
        // by the displayed bean too.
        messageBean.setAudios(audios);
        storedBean.setAudios(audios);
        messageBean.setMessageType(3);
        storedBean.setMessageType(3);
        // The stored copy gets "[音频]" as its content and is written before the displayed bean
        // reaches the adapter.
        saveSentMessage(storedBean);
        messageAdapter.addMessage(messageBean);
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
        // The presenter is given the displayed bean and the value 700, and the image path passes
        // 500 instead.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            ((ChatPresenter) presenter).upload(messageBean, 700);
        } else {
            // Offline, the stored row gets status 0 keyed by the local msgId, and onSendFailed
            // marks the displayed bean to match.
            try {
                //更新数据库的消息的状态
                ContactsDBHelper.getInstance(mContext).updateMsgStatus(messageBean.getMsgId(),
                        messageBean.getMsgId(), 0, messageBean.getDt());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            onSendFailed(messageBean);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or camera sessions send nothing; only RESULT_OK goes on to sendImage.
        if (resultCode == RESULT_OK) {
            if (requestCode == IMAGE_PICK_REQUEST_CODE) {
                // Only the first returned path is used, in line with MAX_SELECT_COUNT of 1.
                Iterator<String> iterator = data.getStringArrayListExtra("select_result").iterator();
                if (iterator.hasNext()) {
                    selectedImagePath = iterator.next();
                }
                sendImage(selectedImagePath);
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // The camera result is read from the file chosen in openCamera, not from the
                // returned intent.
                sendImage(cameraImageFile.getAbsolutePath());
            }
        }
    }

    private void sendImage(String imagePath) {
        // Image path, the same as sendAudioMessage: build two beans sharing one msgId and one
        // image list, store one, show the other, then upload or mark failed.
        SendGroupsMsgBean messageBean = buildMessageBean();
        SendGroupsMsgBean storedBean = buildMessageBean();
        storedBean.setMsgId(messageBean.getMsgId()); // the reply finds the stored row by this id
        Image image = new Image();
        image.setFilePath(imagePath);
        List<Image> images = new ArrayList<>();
        images.add(image);
        messageBean.setImages(images);
        storedBean.setImages(images);
        messageBean.setMessageType(2);
        storedBean.setMessageType(2);
        // The stored copy gets "[图片]" as its content; the displayed bean keeps the input text
        // captured by buildMessageBean.
        saveSentMessage(storedBean);
        messageAdapter.addMessage(messageBean);
        messageAdapter.notifyDataSetChanged();
        scrollToBottom();
        // Image uploads pass 500 to the presenter, where audio passes 700.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            ((ChatPresenter) presenter).upload(messageBean,500);
        } else {
            try {
                //更新数据库的消息的状态
                ContactsDBHelper.getInstance(mContext).updateMsgStatus(messageBean.getMsgId(),
                        messageBean.getMsgId(), 0, messageBean.getDt());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            onSendFailed(messageBean);
        }
    }


    /***
     * 构建SendGroupsMsgBean
     *
     * @return SendGroupsMsgBean
     */
    private SendGroupsMsgBean buildMessageBean() {
        // Every call gives a fresh bean with its own timestamp-based msgId, which is why callers
        // copy one id onto the second bean.
        SendGroupsMsgBean sendGroupsMsgBean = new SendGroupsMsgBean();
        if (isGroup) {
            // Group receiver type 20 gives subSendType 31 and carries the group name; type 21
            // gives 32; any other group type leaves both unset.
            if (receiverType == 20) {
                sendGroupsMsgBean.setSubSendType(31);
                sendGroupsMsgBean.setGroupName(groupInfo.getName());
            } else if (receiverType == 21) {
                sendGroupsMsgBean.setSubSendType(32);
            }
        }
        sendGroupsMsgBean.setGroupType(groupType);
        sendGroupsMsgBean.setGropuId(groupId);
        sendGroupsMsgBean.setSendType(sendType);
        sendGroupsMsgBean.setMsgType("0");
        sendGroupsMsgBean.setSenderType(role.getUserType());
        sendGroupsMsgBean.setSenderId(role.getUserId());
        sendGroupsMsgBean.setSenderThumb(role.getAvatarThumb());
        sendGroupsMsgBean.setSenderName(role.getUserName());
        sendGroupsMsgBean.setReceiverId(receiverId);
        sendGroupsMsgBean.setReceiverType(receiverType);
        sendGroupsMsgBean.setRecevierName(chatName);
        // Content is whatever the input holds at build time, so image and audio beans carry any
        // leftover text until saveSentMessage replaces it on the stored copy.
        sendGroupsMsgBean.setContent(inputEditText.getText().toString());
        sendGroupsMsgBean.setDt(System.currentTimeMillis());
        sendGroupsMsgBean.setIsReSend(false);
        // Own messages are created as already read and with isSending -1 (in flight), and are not
        // yet synchronized.
        sendGroupsMsgBean.setIsReaded(1);
        sendGroupsMsgBean.setMsgId(generateMsgId());
        sendGroupsMsgBean.setIsSynchronize(false);
        sendGroupsMsgBean.setSchoolId(role.getSchoolId());
        sendGroupsMsgBean.setIsSending(-1);
        return sendGroupsMsgBean;
    }

    /**
     * Example: area "ab", user type 2 and user id 15 give "ab_2_15::" followed by the Android
     * platform value, "::" and the current milliseconds.
     */
    private String generateMsgId() {
        return String.format(MSG_ID_FORMAT,
                role.getAreaAbb() + "_" + role.getUserType() + "_" + role.getUserId(),
                IMPlatformType.Android, System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // role is reloaded on each resume, before any send, since buildMessageBean, sendMessage
        // and generateMsgId read the user from it.
        role = ZjmApplication.getInstance().getRole();
        // Registration here is what lets onEventMainThread receive new-message events while the
        // screen is in front.
        EventBus.getDefault().register(this);//注册事件总线
    }

    private void scrollToBottom() {
        // Selects the last adapter row; callers invoke it right after notifyDataSetChanged so the
        // count includes the new rows.
        listView.setSelection(messageAdapter.getCount() - 1);
    }


    /**
     * Resends the same bean over HTTP without storing it again; the status goes back to -1 so it
     * shows as sending until the callback updates it.
     */
    public void resendMessage(SendGroupsMsgBean sendGroupsMsgBean) {
        sendGroupsMsgBean.setIsSending(-1);
        messageAdapter.notifyDataSetChanged();
        sendMessage(sendGroupsMsgBean);
    }

    /***
     * 保存发送消息到本地数据库中
     *
     * @param sendGroupsMsgBean sendGroupsMsgBean
     */
    private void saveSentMessage(SendGroupsMsgBean sendGroupsMsgBean) {
        // Resent beans are skipped, so a message is stored only on its first send.
        if (!sendGroupsMsgBean.isReSend()) {
            if (sendGroupsMsgBean.getAudios() != null && sendGroupsMsgBean.getAudios().size() > 0) {
                // The stored copy gets its duration back in seconds from audioDuration, for
                // example 5000 becomes 5; the Audio object is shared with the displayed bean.
                sendGroupsMsgBean.getAudios().get(0).setDuration(audioDuration / 1000);
                sendGroupsMsgBean.setContent("[音频]");
            } else if (sendGroupsMsgBean.getImages() != null && sendGroupsMsgBean.getImages().size() > 0) {
                sendGroupsMsgBean.setContent("[图片]");
            }
            // Rows are stored with the own user as receiver and status 1 from the start; the
            // sending state is kept only on the displayed bean.
            if (isGroup) {
                sendGroupsMsgBean.setReceiverId(String.valueOf(role.getUserId()));
                sendGroupsMsgBean.setRecevierName(role.getUserName());
                sendGroupsMsgBean.setIsreadaudio(1);
                sendGroupsMsgBean.setIsSending(1);
                try {
                    SendGroupMsgDao.getInstance(mContext).insertSendGroupsMsg(sendGroupsMsgBean);
                } catch (Exception e) {
                    LogUtils.log(TAG, "插入群聊数据库异常");
                    e.printStackTrace();
                } finally {
                    // The finally block restores receiverId even when the insert fails; the other
                    // rewritten fields stay changed, which is why the displayed bean is a separate
                    // object.
                    sendGroupsMsgBean.setReceiverId(receiverId);
                }
            } else {// 存储当前发送的单聊数据
                // Single-chat rows are stored with the roles swapped: the contact becomes the
                // sender (id, thumb, name) and the own user the receiver.
                sendGroupsMsgBean.setReceiverId(String.valueOf(role.getUserId()));
                sendGroupsMsgBean.setReceiverType(receiverType);
                sendGroupsMsgBean.setRecevierName(role.getUserName());
                sendGroupsMsgBean.setSenderType(role.getUserType());
                // Requires a numeric receiverId; in single mode it comes from the contact's id in
                // getIntentData.
                sendGroupsMsgBean.setSenderId(Long.parseLong(receiverId));
                sendGroupsMsgBean.setSenderThumb(personContacts.getAvatarThumb());
                sendGroupsMsgBean.setSenderName(personContacts.getName());
                sendGroupsMsgBean.setIsreadaudio(1);
                sendGroupsMsgBean.setIsSending(1);
                try {
                    SendGroupMsgDao.getInstance(mContext).insertSendGroupsMsg(sendGroupsMsgBean);
                } catch (Exception e) {
                    LogUtils.log(TAG, "插入单聊数据库异常");
                    e.printStackTrace();
                } finally {
                    // Only receiverId and senderId are restored; names, thumb and status keep
                    // their stored values on this bean.
                    sendGroupsMsgBean.setReceiverId(receiverId);
                    sendGroupsMsgBean.setSenderId(role.getUserId());
                }
                messageContent = "";
            }
        }
    }

    /**
     * Pulls the next page through loadMessages with direction 1.
     */
    @Override
    public void onLoadMore() {
        loadMessages(1);
    }

    @Override
    public void onRefresh() {
    }

    private void showMorePanel() {
        // The panel takes the keyboard's last measured height so switching between keyboard and
        // panel keeps the input bar in place; the helper's default is used when no height is known
        // yet.
        int height = inputHelper.getKeyboardHeight();
        if (height == 0) {
            height = inputHelper.getDefaultPanelHeight();
        }
        ViewGroup.LayoutParams lp = morePanel.getLayoutParams();
        lp.height = height;
        morePanel.setVisibility(View.VISIBLE);

        // With the keyboard up, it is hidden through both the helper and KeyboardUtils before the
        // helper's showKeyboard is called.
        if (inputHelper.isKeyboardVisible()) {
            inputHelper.hideKeyboard();
            KeyboardUtils.hideKeyboard(mContext, inputEditText);
            inputHelper.showKeyboard();
        }
    }

    private void showKeyboardInput() {
        editTextLayout.setVisibility(View.VISIBLE);

        // When the face or button panel is open, the panel is hidden first and the keyboard is
        // requested 200 ms later from a post on the input view; otherwise the helper's showPanel
        // runs.
        if (faceContainer.isShown() || buttonContainer.isShown()) {
            inputHelper.hideKeyboard();
            inputHelper.hidePanel(true);
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputHelper.showKeyboard();
                }
            }, 200);
        } else {
            inputHelper.showPanel();
        }

        speakingText.setVisibility(View.GONE);
        emoticonCheckBox.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        moreCheckBox.setVisibility(View.VISIBLE);
    }

    private void showVoiceInput() {
        // Voice mode hides the keyboard, the text field and the more panel, and shows the
        // hold-to-talk button in their place.
        KeyboardUtils.hideKeyboard(mContext, inputEditText);
        editTextLayout.setVisibility(View.GONE);
        morePanel.setVisibility(View.GONE);
        speakingText.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        moreCheckBox.setVisibility(View.VISIBLE);
    }

    private void showFacePanel() {
        // showMorePanel sizes and shows the shared morePanel; the face grid is then shown inside
        // it and the button grid hidden.
        showMorePanel();
        editTextLayout.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.GONE);
        speakingText.setVisibility(View.GONE);
        emoticonCheckBox.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        moreCheckBox.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showFacePanel, but the button grid (camera, picture) is shown in the shared panel
     * instead of the face grid.
     */
    private void showMoreButtonsPanel() {
        showMorePanel();
        editTextLayout.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.VISIBLE);
        speakingText.setVisibility(View.GONE);
        emoticonCheckBox.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        moreCheckBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The helper first gets a chance to close an open panel or keyboard; only when it declines
        // does back leave the screen.
        boolean consumed = inputHelper.consumeBackPress();
        if (consumed) {
            emoticonCheckBox.setChecked(false);
            moreCheckBox.setChecked(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showLoading(String message) {
        showDialog(message);
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(mContext, message);
    }

    /**
     * Treats the area from the EditText's top edge to the bottom of the screen as part of the
     * input, so taps on the panels below it keep the keyboard. Example: with the field's top at
     * 1500, a tap at rawY 800 returns true and a tap at 1600 returns false.
     */
    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int top = leftTop[1];
            boolean isInEt = event.getRawX() > 0 && event.getRawX() < screenWidth
                    && event.getRawY() > top && event.getRawY() < screenHeight;
            // 保留点击EditText的事件
            return !isInEt;
        }
        return false;
    }

    @Override
    protected void hideSoftInput(IBinder token) {
        // While a face or button panel is open, hiding input closes that panel and clears its
        // toggles instead of calling the base keyboard hide.
        if (faceContainer.isShown() || buttonContainer.isShown()) {
            morePanel.setVisibility(View.GONE);
            emoticonCheckBox.setChecked(false);
            moreCheckBox.setChecked(false);
        } else {
            super.hideSoftInput(token);
        }
    }
}
