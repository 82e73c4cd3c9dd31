/*
 * Shows search results as an animated expandable list. Headers are result groups with a member
 * count. Children are contacts or, for type 20, group entries. Child rows carry phone, message and
 * chat icons; each kind shares one listener, which learns its contact from the tapped view's tag.
 * The group list starts null, so setGroups must be called before the list asks for counts.
 * clearGroups empties that same list in place and refreshes the view.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.ui.message.ChatActivity;
import cn.torsalio.kindergarten.ui.notice.SendNoticeActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.widget.AnimatedExpandableListView;
import cn.torsalio.kindergarten.widget.CircleImageView;
import cn.torsalio.kindergarten.widget.DoubleClickGuard;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Describe: 搜索联系人Adapter
 */
public class SearchContactAdapter extends AnimatedExpandableListView.AnimatedExpandableAdapter {
    private List<ContactsGroups> groups;
    private LayoutInflater       inflater;
    /**
     * Supplies the role read when deciding icon visibility, and is the context for popups, Picasso
     * and the activities started by the listeners.
     */
    private SearchContactActivity activity;
    private PopupClickListener   phoneListener   = new PopupClickListener();
    private SendNoticeClickListener messageListener = new SendNoticeClickListener();
    private ChatClickListener    chatListener    = new ChatClickListener();

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public SearchContactAdapter(SearchContactActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Keeps the caller's list object itself; refreshing the view is left to the caller.
     */
    public void setGroups(List<ContactsGroups> groups) {
        this.groups = groups;
    }

    public void setFilterText(String filterText) {
    }

    /**
     * Clears the list object passed to setGroups, so the caller's list empties too; a null or
     * already empty list causes neither a clear nor a refresh.
     */
    public void clearGroups() {
        if (this.groups != null && this.groups.size() > 0) {
            this.groups.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ContactsInformation model = getChildItem(groupPosition, childPosition);
        // No holder is used: views are looked up on every bind, and each value below is reset
        // because the row may be recycled.
        if (null == convertView) {
            convertView = this.inflater.inflate(
                    R.layout.group_contact_expadapter, parent, false);
        }

        CircleImageView avatar = (CircleImageView) convertView
                .findViewById(R.id.contacts_icon);
        TextView nameText = (TextView) convertView
                .findViewById(R.id.contactsName_tv);
        ImageView phoneIcon = (ImageView) convertView
                .findViewById(R.id.contacts_phone);
        ImageView msgIcon = (ImageView) convertView
                .findViewById(R.id.contacts_msg);
        ImageView chatIcon =(ImageView)convertView.findViewById(R.id.contacts_chat);
        LinearLayout msgLayout=(LinearLayout)convertView.findViewById(R.id.linear_msg);
        ImageView groupNumber=(ImageView)convertView.findViewById(R.id.group_number);


        phoneIcon.setTag(model);
        msgIcon.setTag(model);
        chatIcon.setTag(model);


        phoneIcon.setOnClickListener(phoneListener);
        msgIcon.setOnClickListener(messageListener);
        chatIcon.setOnClickListener(chatListener);

        // Only role user type 2 hides the message icon; every other type shows it, so a recycled
        // row never keeps a stale state here.
        if (activity.role.getUserType()==2){
            msgIcon.setVisibility(View.GONE);
        }else {
            msgIcon.setVisibility(View.VISIBLE);
        }

        // The current user's row is matched on id, type and name. Phone and chat are hidden for
        // it, and message too when the type is 1. For example, a role of type 1 sees no icons on
        // its own row, while every other row gets phone and chat shown again.
        if(model.getId() == activity.role.getUserId()&&model.getType()==activity.role.getUserType()&&model.getName().equals(activity.role.getUserName())) {
            phoneIcon.setVisibility(View.GONE);
            chatIcon.setVisibility(View.GONE);
            if (model.getType()==1) {
                msgIcon.setVisibility(View.GONE);
            }
        }else {
            phoneIcon.setVisibility(View.VISIBLE);
            chatIcon.setVisibility(View.VISIBLE);
        }


        String avatarThumb = model.getAvatarThumb();

        // type 20 marks a group entry in the search results
        if(model.getType()==20){
            // Group rows hide the whole message area and show the group marker, and person rows do
            // the reverse, so the layout is reset for both kinds.
            msgLayout.setVisibility(View.GONE);
            groupNumber.setVisibility(View.VISIBLE);
            // The default image is set before any load, so it stays when no thumbnail follows.
            avatar.setImageResource(R.drawable.default_group_icon);
        }else {
            msgLayout.setVisibility(View.VISIBLE);
            groupNumber.setVisibility(View.GONE);
            avatar.setImageResource(R.mipmap.default_avater);
        }
        // A non-empty thumbnail replaces the default for both group and person rows. Without one,
        // a load the recycled row started is cancelled, so it cannot replace the default later.
        if (!TextUtils.isEmpty(avatarThumb)) {
            Picasso.with(activity).load(avatarThumb)
                    .placeholder(R.mipmap.default_avater).error(R.mipmap.default_avater)
                    .into(avatar);
        } else {
            Picasso.with(activity).cancelRequest(avatar);
        }

        nameText.setText(model.getName());

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        int result = 0;
        // Zero when there are no groups or this group's member list is null; groups must already
        // be set.
        if (groups.size() != 0 && groups.get(groupPosition).getContactsGroupsList() != null)
            result = groups.get(groupPosition).getContactsGroupsList().size();
        return result;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    public ContactsGroups getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    public ContactsInformation getChildItem(int groupPosition, int childPosition) {
        ContactsInformation result = null;
        // Returns null only when there are no groups; otherwise the child comes from that group's
        // member list.
        if (groups.size() > 0)
            result = groups.get(groupPosition).getContactsGroupsList()
                    .get(childPosition);
        return result;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, matching hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(
            int groupPosition,
            boolean isExpanded,
            View convertView,
            ViewGroup parent) {

        ContactsGroups group = groups.get(groupPosition);

        if (null == convertView) {
            convertView = this.inflater.inflate(R.layout.group_contact_item,
                    parent, false);

        }

        TextView nameText = (android.widget.TextView) convertView
                .findViewById(R.id.groupName_tv);
        ImageView indicator = (ImageView) convertView.findViewById(R.id.expand_group_indicator);
        TextView sizeText = (TextView) convertView
                .findViewById(R.id.groupName_size);
        // Indicator and count are reset on every bind because headers are recycled; a null member
        // list reads (0人) and five members read (5人).
        if (isExpanded) {
            indicator.setBackgroundResource(R.mipmap.open);
        } else {
            indicator.setBackgroundResource(R.mipmap.enter_icon);
        }
        nameText.setText(group.getName());

        List<ContactsInformation> members = group.getContactsGroupsList();

        if ((members == null)) {
            sizeText.setText("(0人)");
        } else {
            sizeText.setText("(" + members.size() + "人)");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * @ des :点击弹出拨打电话popupWindow 的点击事件
     */
    private class PopupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A click that DoubleClickGuard.isFastDoubleClick() flags is dropped; otherwise the
            // popup opens for the tagged contact.
            if (DoubleClickGuard.isFastDoubleClick()) {
                return;
            }
            ContactsInformation contact = (ContactsInformation) view.getTag();
            ContactPopupClickListener.showContactPopup(
                    activity, contact);

        }
    }

    /**
     * @ des: 点击发送消息记录
     */
    private class SendNoticeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Builds a single receiver from the tagged contact's name, type and id and hands it to
            // SendNoticeActivity as selected_personal_receivers.
            ContactsInformation contact = (ContactsInformation) view.getTag();
            ReceiverInfo selectedReceiver=new ReceiverInfo();
            selectedReceiver.setUserName(contact.getName());
            selectedReceiver.setUserType(contact.getType());
            selectedReceiver.setUserId(contact.getId());
            ActivityUtils.startActivityWithSerializable(activity,SendNoticeActivity.class,"selected_personal_receivers",selectedReceiver);
        }
    }

    /**
     * @des: 点击聊天icon 点击事件
     */
    private class ChatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (DoubleClickGuard.isFastDoubleClick()) {
                return;
            }
            // Starts a one-to-one chat: the contact goes in as personContacts with isGroup false.
            ContactsInformation contact = (ContactsInformation) view.getTag();
            Bundle bundle=new Bundle();
            bundle.putSerializable("personContacts",contact);
            bundle.putBoolean("isGroup", false);
            ActivityUtils.startActivityWithBundle(activity, ChatActivity.class, bundle);
        }
    }
}
