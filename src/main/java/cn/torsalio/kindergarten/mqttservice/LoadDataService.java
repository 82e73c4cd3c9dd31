/*
 * Runs in the background, takes batches of IM message entities from EventBus, keeps the ones that
 * pass its filters, stores them and may post a system notification. onCreate registers the service
 * on the default bus and wraps the three group-message lists in one list event. onEventAsync
 * reloads the current role and passes the batch to dispatchMessages, which first records the last
 * entity's create time with IMManager. It then screens "private" entities whose bizSys is "chat"
 * or "system", stores the accepted ones through insertMessages and calls showNotification when the
 * app is in the background and the user's message switch is on. onDestroy unregisters the same
 * object, so the subscription lasts as long as the service.
 */
package cn.torsalio.kindergarten.mqttservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.manager.IMManager;
import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.ChatMessage;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Event;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.ui.aboutme.AboutMeActivity;
import cn.torsalio.kindergarten.ui.message.ChatActivity;
import cn.torsalio.kindergarten.ui.notice.NoticeListActivity;
import cn.torsalio.kindergarten.utils.AppPrefs;
import cn.torsalio.kindergarten.utils.JsonUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 负责从MQTT接受消息，并存入消息数据库的服务
 */
public class LoadDataService extends Service {
    /**
     * Returned unchanged by onBind.
     */
    private IBinder binder;
    /**
     * Snapshot of the application's role, reloaded at the start of each batch; the filters read
     * it, and insertMessages stores nothing while it is null.
     */
    private Role role;// 当前用户的角色
    /**
     * Static, holding this service instance; it serves as the context for the DAOs and IMManager
     * and as the EventBus subscriber object.
     */
    private static Context appContext;
    private IMManager imManager;

    /**
     * These three lists are wrapped by itemListEvent in onCreate and handed with every insert;
     * this class does not read or change them itself.
     */
    public ArrayList<SendGroupsMsgBean> unsentGroupMsgs = new ArrayList<SendGroupsMsgBean>();
    public ArrayList<SendGroupsMsgBean> failedGroupMsgs = new ArrayList<SendGroupsMsgBean>();
    public ArrayList<SendGroupsMsgBean> sendingGroupMsgs = new ArrayList<SendGroupsMsgBean>();
    /**
     * Passed to insertMqttList with each accepted batch.
     */
    private Event.ItemListEvent itemListEvent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before registering, because registration and the later unregistration both use
        // appContext as the subscriber.
        appContext = this;
        //注册属于自己的注册事件
        EventBus.getDefault().register(appContext);
        // 消息的数据类
        itemListEvent = new Event.ItemListEvent(unsentGroupMsgs, sendingGroupMsgs, failedGroupMsgs);
        // Fetched once; dispatchMessages uses it to record the time of the newest batch entry.
        imManager = IMManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after it is killed, so the
        // subscription comes back; the intent itself is ignored.
        return START_STICKY;
    }


    /**
     * EventBus的事件接受
     * 接收到MQTT消息的事件，存入数据库并处理通知栏的显示内容
     * 该方法在后台线程里执行
     */
    public void onEventAsync(List<IMMessageEntity> entities) {
        // 每一个角色对应的用户id，userType
        role = ZjmApplication.getInstance().getRole();
        // The role is read again for every batch, so a change of user between batches reaches the
        // self, receiver and type checks below.
        dispatchMessages(entities);
    }

    /**
     * 处理接收到的消息，包括对消息内容的筛选。
     */
    private void dispatchMessages(List<IMMessageEntity> entities) {
        // An empty batch does nothing at all, not even the time update.
        int entitiesSize = entities.size();
        if (entitiesSize >= 1) {
            // Uses the last entity in the list, whatever its type and whether or not it passes the
            // filters, so a batch in which every message is skipped still moves the stored time.
            imManager.setLastMessageTimeByCreateTime(appContext, entities.get(entitiesSize - 1).getCreateTime());
            /******************对返回数据进行筛选-star*************************/
            List<ContactsGroups> mDatas = ZjmApplication.getInstance().getContactsGroups();
            // Collects accepted messages in batch order; they are stored together in one call
            // after the loop.
            ArrayList<ChatMessage> unsent = new ArrayList<>();
            for (int i = 0; i < entitiesSize; i++) {
                IMMessageEntity imMessageEntity = entities.get(i);
                // Entities missing bizType or bizSys are dropped without any trace.
                if (imMessageEntity.getBizType() != null && imMessageEntity.getBizSys() != null) {
                    if (imMessageEntity.getBizType().equals("private")) {
                        String sendTo = imMessageEntity.getTo();
                        // Keeps the text after the last '/', e.g. "a/b/42" gives "42"; with no '/'
                        // lastIndexOf returns -1, so the whole string is kept.
                        String receiverId = sendTo.substring(sendTo.lastIndexOf("/") + 1);
                        String payload = imMessageEntity.getPayload();
                        String muuid = imMessageEntity.getMuuid();
                        long createTime = imMessageEntity.getCreateTime();
                        // This empty object is only used when the payload is non-empty, and there
                        // it is replaced by the parsed one.
                        ChatMessage chatMessage = new ChatMessage();
                        // Entities with a null or empty payload are skipped.
                        if (payload != null && !payload.equals("")) {
                            chatMessage = JsonUtils.parseObject(payload, ChatMessage.class);
                            // 以服务器时间作为消息时间
                            chatMessage.setReceiverId(receiverId);
                            // Server time and muuid overwrite whatever the payload carried, so the
                            // muuid used for the duplicate check matches the stored msgId.
                            chatMessage.setDt(createTime);
                            chatMessage.setMsgId(muuid);
                            if (imMessageEntity.getBizSys().equals("chat")) {
                                // A muuid the DAO reports as already stored is skipped; if the
                                // lookup throws, the error is printed and the message is treated
                                // as new.
                                try {
                                    // 过滤已存在的消息
                                    if (SendGroupMsgDao.getInstance(appContext).queryMsgList(imMessageEntity.getMuuid())) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Skipped only when both id and user type match; the same id with
                                // another type goes on to the checks below.
                                if (role.getUserId() == chatMessage.getSenderId() && role.getUserType() == chatMessage.getSenderType()) {//自己给自己，直接不管，不用处理
                                    continue;
                                }
                                // Accepts when the receiver (null counted as "0") is me, the
                                // sender is me, or a group id other than "0" is set. Ids are
                                // compared as text, so user id 42 matches receiverId "42".
                                if (String.valueOf(role.getUserId()).equals(String.valueOf((chatMessage.getReceiverId() == null ? "0" : chatMessage.getReceiverId()))) ||
                                        String.valueOf(role.getUserId()).equals(String.valueOf(chatMessage.getSenderId())) ||
                                        (chatMessage.getGroupId() != null && !chatMessage.getGroupId().equals("0"))) {
                                    // （发给我的）、（我发出去的）或群组消息
                                    if (String.valueOf(role.getUserId()).equals(String.valueOf((chatMessage.getReceiverId() == null ? "0" : chatMessage.getReceiverId())))) {
                                        // 发给我的消息
                                        if (chatMessage.getSendType() == 1) {
                                            String peerId;
                                            if (String.valueOf(chatMessage.getSenderId()).equals(String.valueOf((ZjmApplication.getInstance().getRole().getUserId())))) {
                                                // 自己发出的消息，取接收者id
                                                peerId = String.valueOf(chatMessage.getReceiverId());
                                            } else {
                                                peerId = String.valueOf(chatMessage.getSenderId());
                                            }
                                            // 查询对方是否为机构内联系人
                                            ContactsInformation contactsInformation = null;
                                            try {
                                                // A one-to-one message is kept only if the peer is
                                                // in the local contacts; a SQLException leaves the
                                                // result null, so the message is dropped.
                                                contactsInformation = ContactsDBHelper.getInstance(appContext).queryOneInfromation(peerId);
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                            if (contactsInformation != null) {
                                                // 接受消息
                                                unsent.add(chatMessage);
                                            }
                                        } else {
                                            // 聊天群组消息
                                            boolean isExist = false;
                                            // A group message addressed to me is kept only if its
                                            // group id is in the cached group list; a null or
                                            // empty list drops it.
                                            if (mDatas != null && mDatas.size() > 0) {
                                                for (ContactsGroups mData : mDatas) {
                                                    if (chatMessage.getGroupId().equals(mData.getId())) {
                                                        isExist = true;
                                                        break;
                                                    }
                                                }
                                                if (isExist) {
                                                    unsent.add(chatMessage);
                                                }
                                            }
                                        }
                                    } else {// 不是发给我的消息：我发出的不处理，群组消息需在我的群组内
                                        // Only the id is compared here, unlike the earlier self
                                        // check, which also needs the user type to match.
                                        if (String.valueOf(role.getUserId()).equals(String.valueOf(chatMessage.getSenderId()))) {
                                            continue;
                                        }
                                        // Any other message is kept only when its group id is in
                                        // the cached groups; with no cache it is dropped.
                                        if (mDatas != null && mDatas.size() > 0) {
                                            boolean isExist = false;
                                            for (ContactsGroups mData : mDatas) {
                                                if (chatMessage.getGroupId().equals(mData.getId())) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                            if (isExist) {
                                                unsent.add(chatMessage);
                                            }
                                        }
                                    }
                                }
                            } else if (imMessageEntity.getBizSys().equals("system")) {
                                // Uses the same duplicate and self checks as the chat branch.
                                try {
                                    // 过滤已存在的消息
                                    if (SendGroupMsgDao.getInstance(appContext).queryMsgList(imMessageEntity.getMuuid())) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // 自己给自己发，老师的群发，除了老师自己管理员
                                if (role.getUserId() == chatMessage.getSenderId() && role.getUserType() == chatMessage.getSenderType()) {
                                    //自己给自己，直接不管，不用处理
                                    continue;
                                }
                                // Any sendType 22 message whose sub type is not one of the two
                                // listed ones is dropped without being stored.
                                if (chatMessage.getSendType() == 3 && chatMessage.getMessageType() == 19 && role.getUserType() == 1) {
                                    // 老师发送的群发消息（管理员因为在后台发送），不保存
                                    continue;
                                } else if (chatMessage.getSendType() == 22) {
                                    // 如果内容是合并与拆分
                                    // 212-拆分班级，214-合并班级
                                    if (chatMessage.getSubSendType() == 212 || chatMessage.getSubSendType() == 214) {
                                        // Sets the is_refresh_contact preference to true before
                                        // the message is queued; this class never clears it.
                                        AppPrefs.getInstance().setBoolean("is_refresh_contact", true);
                                        // 发送给本地会话消息列表接受
                                        unsent.add(chatMessage);
                                    }
                                } else {
                                    // All other system messages are kept with no receiver or group
                                    // check.
                                    unsent.add(chatMessage);
                                }
                            }
                        }
                    }
                }
            }
            // Messages are saved first, and a notification is raised only while the app is not in
            // the foreground and the user's new-message switch (settings) is on.
            if (unsent.size() > 0) {
                // Storing comes first, so messages are saved even when no notification is posted.
                insertMessages(unsent);
                // isMessageEnabled defaults to false, so notifications stay off until a true value
                // has been saved for this user.
                if (!KeyboardUtils.isAppForeground(appContext) && isMessageEnabled()) {
                    showNotification(unsent);
                }
            }
        }
    }

    /**
     * 直接调取数据库存储操作
     */
    private void insertMessages(ArrayList<ChatMessage> unsent) {
        // 存入数据库消息列表
        if (role != null) {
            // Insert errors are printed and swallowed, so a failed insert does not stop the
            // notification.
            try {
                SendGroupMsgDao.getInstance(appContext).insertMqttList(unsent, itemListEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知提示
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(ArrayList<ChatMessage> unsent) {
        // Only the first accepted message drives the notification; the caller makes sure the list
        // is not empty.
        ChatMessage message = unsent.get(0);
        ContactsInformation personContacts = null;
        ContactsGroups contactsGroups = null;
        String content = null;
        Intent intent = null;
        // In each branch that can leave intent null (an unknown contact or group, or an unmatched
        // type), the whole notification is skipped.
        if (message.getSendType() == 1 && message.getGroupType() == 0) {
            // 单聊，按照senderId去本地机构内获取信息
            try {
                personContacts = ContactsDBHelper.getInstance(getApplicationContext()).queryOneInfromation(String.valueOf(message.getSenderId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            content = message.getSenderName();
            if (personContacts != null) {
                intent = new Intent(getApplicationContext(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("personContacts", personContacts);
                intent.putExtras(bundle);
                // Chat screens get id 0; the notice list gets id 100.
                intent.putExtra("id", 0);
            }
        } else if (message.getSendType() == 3
                && (message.getGroupType() == 21 || message.getGroupType() == 20
                || message.getGroupType() == 24)) {
            // Only group types 20, 21 and 24 with sendType 3 get a chat intent; other group types
            // show nothing.
            try {
                contactsGroups = ContactsDBHelper.getInstance(getApplicationContext()).queryContactsGroupsById(message.getGroupId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            content = message.getGroupName();
            if (contactsGroups != null) {
                intent = new Intent(getApplicationContext(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("groups", contactsGroups);
                intent.putExtras(bundle);
                intent.putExtra("id", 0);
            }
        } else if (message.getSendType() == 4) {
            // With no title, the fixed "通知" label is used.
            if (message.getTitle() == null) {
                content = "通知";
            } else {
                content = message.getTitle();
            }
            // Both branches open the notice list with id 100; only users whose type is not 1 also
            // get sendType "4".
            if (role.getUserType() == 1) {
                intent = new Intent(getApplicationContext(), NoticeListActivity.class);
                intent.putExtra("id", 100);
            } else {
                intent = new Intent(getApplicationContext(), NoticeListActivity.class);
                intent.putExtra("id", 100);
                intent.putExtra("sendType", "4");
            }
        } else if (message.getSendType() == 100) {
            // Sendtype 100 sets a title but never an intent, so no notification is posted for it.
            if (message.getSubSendType() == 100) {
                content = "有新的家园圈动态";
            } else if (message.getSubSendType() == 1002) {
                content = "家园圈被点赞了";
            } else if (message.getSubSendType() == 1003) {
                content = "家园圈被评论了";
            }
        } else if (message.getSendType() == 101) {
            // When the sub type matches none of the three, content stays null and the notification
            // has an empty title.
            intent = new Intent(getApplicationContext(), AboutMeActivity.class);
            if (message.getSubSendType() == 100) {
                content = "有新的课程计划动态";
            } else if (message.getSubSendType() == 1002) {
                content = "课程计划被点赞了";
            } else if (message.getSubSendType() == 1003) {
                content = "课程计划被评论了";
            }
        } else if (message.getSendType() == 102) {
            // Like sendType 100, this branch builds no intent, so nothing is shown.
            if (message.getSubSendType() == 100) {
                content = "有新的宝宝菜谱动态";
            } else if (message.getSubSendType() == 1002) {
                content = "宝宝菜谱被点赞了";
            } else if (message.getSubSendType() == 1003) {
                content = "宝宝菜谱被评论了";
            }
        }
        /***********************通知栏的展示*******************************/
        if (intent != null) {
            //1.创建一个通知
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            // For a blank body, audio is checked after images, so a message with both shows
            // "[音频]"; with neither, the text stays blank.
            String contentStr = message.getContent();
            if (StringUtils.isBlank(contentStr)) {
                if (message.getImages() != null && message.getImages().size() > 0) {
                    contentStr = "[图片]";
                }
                if (message.getAudios() != null && message.getAudios().size() > 0) {
                    contentStr = "[音频]";
                }
            }
            builder.setSmallIcon(R.drawable.notice_icon);
            builder.setTicker("您有一条新消息，待查收");
            builder.setContentTitle(content);
            builder.setContentText(contentStr);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            // Pattern in milliseconds: wait 100, vibrate 250, pause 100, vibrate 500.
            builder.setVibrate(new long[]{100, 250, 100, 500});
            // With request code 0 and FLAG_UPDATE_CURRENT, every new notification reuses one
            // PendingIntent and replaces its extras.
            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = builder.build();
            //2.显示
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The fixed id 100 makes each new notification replace the previous one, so only the
            // latest is visible.
            notificationManager.notify(100, notification);
        }
    }


    /**
     * 读取当前用户的消息开关设置
     */
    public boolean isMessageEnabled() {
        // Preferences are kept per user: user id 42 with type 1 uses the name "42_1_message.xml".
        // The role comes from the application, not from the role field.
        SharedPreferences sp = this.getSharedPreferences(ZjmApplication.getInstance().getRole().getUserId() + "_" + ZjmApplication.getInstance().getRole().getUserType() + "_" + "message.xml", Context.MODE_PRIVATE);
        return sp.getBoolean("message", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same object that onCreate registered.
        EventBus.getDefault().unregister(appContext);
    }
}
