/*
 * Shows the message tab: a list of conversations read from SendGroupMsgDao, plus fixed rows that
 * open notices, the about page and the group contacts screen. Each onResume registers the fragment
 * with EventBus and reloads the list, and onPause unregisters it, so events only refresh the list
 * while the fragment is visible. Tapping a row looks up the sender or group in ContactsDBHelper,
 * posts itemListEvent and opens ChatActivity with the chat partner in a Bundle. The adapter picks
 * the title and avatar, renders the content by message type and draws an unread badge.
 */
package cn.torsalio.kindergarten.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseFragment;
import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Event;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.ui.aboutme.AboutMeActivity;
import cn.torsalio.kindergarten.ui.contact.GroupContactsActivity;
import cn.torsalio.kindergarten.ui.message.ChatActivity;
import cn.torsalio.kindergarten.ui.notice.NoticeListActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.EmojiParser;
import cn.torsalio.kindergarten.widget.CircleImageView;
import cn.torsalio.kindergarten.widget.MyListView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MessageFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MessageFragment";
    private MyListView listView;
    private RelativeLayout noticeLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout messageLayout;
    /**
     * Built once in onCreate around the three public lists, then posted on EventBus before each
     * chat is opened.
     */
    private Event.ItemListEvent itemListEvent;
    private ItemListAdapter<SendGroupsMsgBean> adapter;
    public ArrayList<SendGroupsMsgBean> unreadMessages=new ArrayList<>();
    public ArrayList<SendGroupsMsgBean> groupMessages=new ArrayList<>();
    public ArrayList<SendGroupsMsgBean> otherMessages=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemListEvent=new Event.ItemListEvent(unreadMessages,otherMessages,groupMessages);
        // Inflated once here with no parent, so every later onCreateView call returns this same
        // view.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_message,
                null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        return rootView;
    }

    @Override
    protected void findWidgets() {
        TextView titleCenter = (TextView) findView(R.id.tv_common_title);
        ImageView back = (ImageView) findView(R.id.image_back);
        listView = (MyListView) findView(R.id.listview_msg);
        noticeLayout = (RelativeLayout) findView(R.id.rl_item_notice);
        aboutLayout = (RelativeLayout) findView(R.id.rl_item_about);
        messageLayout = (RelativeLayout) findView(R.id.rl_item_message);
        back.setVisibility(View.GONE);
        titleCenter.setText("消息");
    }

    @Override
    protected void initListener() {
        super.initListener();
        noticeLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the list last loaded by refreshMessages, which is the list the adapter
                // shows, so the position matches the tapped row.
                SendGroupsMsgBean sendGroupsMsgBean=messages.get(position);
                // Group id "0" takes the single-chat path. Any other value is passed as a group id
                // to queryContactsGroupsById.
                if(sendGroupsMsgBean.getGropuId().equals("0")){//判断是群聊还是单聊
                    try {
                        // Appending "" turns the sender id into the String key that
                        // queryOneInfromation expects.
                        String senderId=sendGroupsMsgBean.getSenderId()+"";
                        //查找发送消息的人是否存在
                        senderContact= ContactsDBHelper.getInstance(context).queryOneInfromation(senderId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The chat opens only if the sender exists in local contacts; otherwise the
                    // tap does nothing. While registered, this fragment also receives the posted
                    // event in onEventMainThread and reloads its list.
                    if(senderContact!=null){
                        EventBus.getDefault().post(itemListEvent);
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("isGroup", false);
                        bundle.putSerializable("personContacts",senderContact);
                        ActivityUtils.startActivityWithBundle(activity, ChatActivity.class, bundle);
                    }

                }else{
                    String groupId=sendGroupsMsgBean.getGropuId();
                    try {
                        contactsGroup= ContactsDBHelper.getInstance(context).queryContactsGroupsById(groupId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As with single chats, an unknown group leaves the tap without effect.
                    if(contactsGroup!=null){
                        EventBus.getDefault().post(itemListEvent);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("groups",contactsGroup);
                        bundle.putBoolean("isGroup", true);
                        ActivityUtils.startActivityWithBundle(activity, ChatActivity.class, bundle);
                    }
                }
            }
        });
    }

    @Override
    protected void initComponent() {
        adapter = new ItemListAdapter<SendGroupsMsgBean>(context,R.layout.item_message_layout) {
            @Override
            public void bindView(ViewHolder holder, SendGroupsMsgBean data, int position) {
                TextView content=(TextView) holder.findView(R.id.item_content);
                TextView unread=(TextView)holder.findView(R.id.tv_new_msg_count);
                TextView time=(TextView)holder.findView(R.id.item_time);
                CircleImageView imageView=(CircleImageView)holder.findView(R.id.item_icon);
                String thumbUrl="";
                String title="";
                // Only sendType 1 with groupType 0 shows the sender's name and avatar. Every other
                // combination shows the group name and thumbnail, with icon_class as the fallback
                // image.
                if(data.getSendType()==1 && data.getGroupType()==0){
                    title = data.getSenderName();
                    thumbUrl=data.getSenderThumb();
                    // An empty URL skips Picasso and sets the default image directly.
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        Picasso.with(context).load(thumbUrl)
                                .placeholder(R.mipmap.default_avater)
                                .error(R.mipmap.default_avater)
                                .into(imageView);
                    }else{
                        imageView.setImageResource(R.mipmap.default_avater);
                    }
                } else {
                    title =data.getGroupName();
                    thumbUrl=data.getGroupThumb();
                    if(!TextUtils.isEmpty(thumbUrl)) {
                        Picasso.with(context)
                                .load(thumbUrl)
                                .placeholder(R.mipmap.icon_class)
                                .error(R.mipmap.icon_class)
                                .into(imageView);
                    }else{
                        imageView.setImageResource(R.mipmap.icon_class);
                    }
                }
                if(!TextUtils.isEmpty(title)){
                    holder.setText(R.id.item_title, title);
                }

                int msgType = data.getMessageType();
                // Type 1 is text: the view is cleared and then rebuilt from the EmojiParser
                // pieces, appended in order so that emoji render inline. Types 2 and 3 show fixed
                // labels for image and audio.
                if(msgType==1){
                    content.setText("");
                    ArrayList<Object> parsed = EmojiParser.getInstance().parse(data.getContent());
                    for (int i=0; i<parsed.size(); ++i) {
                        content.append((CharSequence) parsed.get(i));
                    }
                }else if(msgType==2){
                    content.setText("[图片]");
                }else if(msgType==3){
                    content.setText("[音频]");
                }
                time.setText(DateUtils.formatDate(data.getDt()));
                //标注未读消息条数
                String unreadMsgCount=data.getUnreadcount();
                // The count arrives as a String. For example, "150" shows "99+", "7" shows "7",
                // and "0" or null hides the badge. INVISIBLE keeps the badge's space in the
                // layout.
                if(unreadMsgCount!=null && Integer.parseInt(unreadMsgCount)>0){//判断未读消息数量是否大于0，然后执行UI操作
                    if(Integer.parseInt(unreadMsgCount)>=100){//判断未读消息数量是否大于99条
                        unread.setText("99+");
                    }else{
                        unread.setText(""+unreadMsgCount);
                    }
                    unread.setVisibility(View.VISIBLE);
                }else{
                    unread.setVisibility(View.INVISIBLE);
                }
                // The divider is hidden only under the last row. With 4 items, position 3 hides it
                // and positions 0 to 2 show it.
                if(position ==  adapter.getCount()-1)
                    holder.findView(R.id.divider).setVisibility(View.GONE);
                else
                    holder.findView(R.id.divider).setVisibility(View.VISIBLE);

            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_item_notice:
                ActivityUtils.startActivity(activity,NoticeListActivity.class);
                break;
            case R.id.rl_item_about:
                ActivityUtils.startActivity(activity, AboutMeActivity.class);
                break;
            case R.id.rl_item_message:
                //群通讯录
                ActivityUtils.startActivity(activity,GroupContactsActivity.class);
                break;
        }
    }
    /**
     * messages holds the list last passed to the adapter, which the click handler indexes.
     * senderContact and contactsGroup hold the most recent lookup results.
     */
    private ArrayList<SendGroupsMsgBean> messages=new ArrayList<>();
    private ContactsInformation senderContact=null;
    private ContactsGroups contactsGroup=null;
    @Override
    public void onResume() {
        super.onResume();
        // The check avoids registering twice when onResume runs again. The refresh that follows
        // picks up any changes made while paused, since no events arrive then.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        refreshMessages();
    }

    @Override
    public void onPause() {
        // Unregistering here stops the list from reloading while another screen, such as
        // ChatActivity, is in front.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }
    /**
     * Reloads the list from the DAO, hands it to the adapter and shows messageLayout only when the
     * list is empty. For example, 0 rows shows it and 3 rows hides it. If the query throws, the
     * exception is printed and messages and the adapter keep their old contents.
     */
    public void  refreshMessages(){
        try {
            messages=SendGroupMsgDao.getInstance(getActivity()).queryNewMessageList(0);
            adapter.setItems(messages);
            if(messages.size()>0){
                messageLayout.setVisibility(View.GONE);
            }else{
                messageLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With the onEventMainThread method name, EventBus delivers the event on the main thread, so
     * the adapter can be updated directly.
     */
    public void onEventMainThread(Event.ItemListEvent event) {
        refreshMessages();
    }
}
