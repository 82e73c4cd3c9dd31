/*
 * Supplies an animated expandable list with contact groups as headers and their members as child
 * rows. Each header shows the group name, an open or closed indicator and a member count. Each
 * child row shows an avatar, a name and up to three action icons, whose visibility depends on the
 * role object held by the activity. Each icon carries its row's ContactsInformation as its tag,
 * which is how the single shared listener per icon learns which contact was tapped: phone opens
 * the popup, message opens SendNoticeActivity and chat opens ChatActivity.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 联系人分组列表的Adapter
 * <p>
 */
public class ContactsExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableAdapter {
    /**
     * Starts as an empty list, so every count is zero before setGroups is called.
     */
    private List<ContactsGroups> groups = new ArrayList();
    private LayoutInflater       inflater;
    private BaseActivity         activity;
    /**
     * One listener of each kind serves every row; each reads the contact from the tapped view's
     * tag instead of holding it.
     */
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

    public ContactsExpandableAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Only replaces the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw; passing null would make getGroupCount throw.
     */
    public void setGroups(List<ContactsGroups> groups) {
        this.groups = groups;
    }

    public void setFilterText(String filterText) {
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ContactsInformation model = getChildItem(groupPosition, childPosition);
        ContactViewHolder holder;

        // A fresh holder is attached to each newly inflated row and travels with it when the row
        // is recycled.
        if (convertView == null) {
            convertView = this.inflater.inflate(
                    R.layout.group_contact_expadapter, parent, false);
            holder = new ContactViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        holder.avatar = (CircleImageView) convertView.findViewById(R.id.contacts_icon);
        holder.nameText = (TextView) convertView
                .findViewById(R.id.contactsName_tv);
        holder.phoneIcon = (ImageView) convertView
                .findViewById(R.id.contacts_phone);
        holder.msgIcon = (ImageView) convertView
                .findViewById(R.id.contacts_msg);
        holder.chatIcon = (ImageView)convertView.findViewById(R.id.contacts_chat);



        // Tags must be refreshed on every bind because a recycled row still carries the previous
        // contact.
        holder.phoneIcon.setTag(model);
        holder.msgIcon.setTag(model);
        holder.chatIcon.setTag(model);

        holder.phoneIcon.setOnClickListener(phoneListener);
        holder.msgIcon.setOnClickListener(messageListener);
        holder.chatIcon.setOnClickListener(chatListener);

        // Chat and phone are made visible first because a recycled row may have been the user's
        // own row, where they were hidden.
        holder.chatIcon.setVisibility(View.VISIBLE);
        holder.phoneIcon.setVisibility(View.VISIBLE);
        // Role user type 2 hides the message icon and type 1 shows it; for any other type the icon
        // keeps whatever visibility the recycled row had.
        if (activity.role.getUserType()==2){
            holder.msgIcon.setVisibility(View.GONE);
        }else if (activity.role.getUserType()==1){
            holder.msgIcon.setVisibility(View.VISIBLE);
        }

        // A row counts as the current user only when id, type and name all match the role, and
        // then every action icon is hidden; a contact with the same id but a different type still
        // shows its icons.
        if(model.getId() == activity.role.getUserId()&&model.getType()==activity.role.getUserType()&&model.getName().equals(activity.role.getUserName())) {
            holder.chatIcon.setVisibility(View.GONE);
            holder.phoneIcon.setVisibility(View.GONE);
            holder.msgIcon.setVisibility(View.GONE);
        }

        String avatarThumb = model.getAvatarThumb();

        // With no thumbnail the default image is set directly, and a load the recycled row started
        // is cancelled. Otherwise Picasso shows the same default while loading and if loading fails.
        if (!TextUtils.isEmpty(avatarThumb)) {
            Picasso.with(activity).load(avatarThumb)
                    .placeholder(R.mipmap.default_avater).error(R.mipmap.default_avater)
                    .into(holder.avatar);
        }else{
            Picasso.with(activity).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.mipmap.default_avater);
        }

        holder.nameText.setText(model.getName());

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        int result = 0;
        // Zero when there are no groups or when this group's member list is null.
        if (groups.size() != 0 && groups.get(groupPosition).getContactsGroupsList() != null)
            result = groups.get(groupPosition).getContactsGroupsList().size();
        return result;
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }


    public ContactsGroups getGroupItem(int groupPosition) {

        // An out-of-range position throws from the list.
        return this.groups.get(groupPosition);

    }

    public ContactsInformation getChildItem(int groupPosition,
                                            int childPosition) {
        ContactsInformation result = null;

        // Returns null only when there are no groups; otherwise the child comes straight from that
        // group's member list.
        if (this.groups.size() > 0) {
            result = this.groups.get(groupPosition).getContactsGroupsList()
                    .get(childPosition);
        }
        return result;

    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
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

        ContactsGroups group = this.groups.get(groupPosition);
        GroupViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.group_contact_item,
                    parent, false);
            holder = new GroupViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.nameText = (android.widget.TextView) convertView
                .findViewById(R.id.groupName_tv);

        holder.indicator = (ImageView) convertView.findViewById(R.id.expand_group_indicator);
        holder.sizeText = (TextView) convertView
                .findViewById(R.id.groupName_size);

        // The indicator image is chosen from the expansion state on every bind, since a recycled
        // header may come from a group in the other state.
        if (isExpanded) {
            holder.indicator.setBackgroundResource(R.mipmap.open);
        } else {
            holder.indicator.setBackgroundResource(R.mipmap.enter_icon);
        }

        holder.nameText.setText(group.getName());

        List<ContactsInformation> members = group.getContactsGroupsList();

        // A null member list shows as zero; otherwise the count is the list size, so a group of 3
        // members reads (3人).
        if ((members == null)) {
            holder.sizeText.setText("(0人)");
        } else {
            holder.sizeText.setText("(" + members.size() + "人)");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds only the current bind's views; getGroupView looks all three up again each time.
     */
    private class GroupViewHolder {
        TextView  nameText;
        TextView  sizeText;
        ImageView indicator;
    }

    private class ContactViewHolder {
        CircleImageView avatar;
        TextView nameText;
        ImageView phoneIcon;
        ImageView msgIcon;
        ImageView chatIcon;
    }

    /**
     * @ des :点击弹出拨打电话popupWindow 的点击事件
     */
    private class PopupClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // When DoubleClickGuard.isFastDoubleClick() reports true the click is dropped before
            // any popup opens.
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

            // Copies the tagged contact's name, type and id into a ReceiverInfo and passes it to
            // SendNoticeActivity under the key selected_personal_receivers.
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
            // Opens ChatActivity for a single person: isGroup is false and the whole contact
            // travels as personContacts.
            Bundle bundle=new Bundle();
            ContactsInformation contact = (ContactsInformation) view.getTag();
            bundle.putBoolean("isGroup", false);
            bundle.putSerializable("personContacts", contact);
            ActivityUtils.startActivityWithBundle(activity, ChatActivity.class, bundle);
        }
    }
}
