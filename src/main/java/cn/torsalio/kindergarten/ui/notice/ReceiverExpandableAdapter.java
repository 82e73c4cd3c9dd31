/*
 * Feeds an animated expandable list where each header is a contact group with a checkbox and each
 * child is a contact with avatar, name and checkbox. Check state lives on the ContactsGroups and
 * ContactsInformation objects given to setGroups, and the views only mirror it. Ticking a header
 * checks or clears all its children and writes into maps held by the fragment's receiversActivity:
 * member counts and Group entries, both keyed by group position. The header then updates the
 * activity's check-all box and selected-count text and redraws the list.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Group;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.widget.AnimatedExpandableListView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ReceiverExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {


    private Context context;
    /**
     * Starts null; setGroups must be called before the list asks for any count or item, since
     * every lookup indexes this list directly.
     */
    protected List<ContactsGroups> contactGroups;
    protected SelectReceiversFragment fragment;


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }


    public ReceiverExpandableAdapter(SelectReceiversFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }
    /**
     * Keeps the caller's list itself, so check changes made here are written into the caller's
     * objects.
     */
    public void setGroups(List<ContactsGroups> groups) {
        this.contactGroups = groups;
    }
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_parent_header, parent, false);
            holder = new GroupHolder();
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // The three views are looked up again on every bind, whether the holder is new or
        // recycled.
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check_header);
        holder.titleText = (TextView) convertView.findViewById(R.id.tv_check_grade);
        holder.indicatorView = (ImageView) convertView.findViewById(R.id.expand_group_indicator);

        if (isExpanded) {
            holder.indicatorView.setImageResource(R.mipmap.close);
        } else {
            holder.indicatorView.setImageResource(R.mipmap.open);
        }
        final ContactsGroups groupItem = getGroupItem(groupPosition);

        // The header shows the group name and the child count reported by getChildrenCount,
        // formatted through R.string.receiver_header.
        holder.titleText.setText(String.format(context.getString(R.string.receiver_header),
                groupItem.getName(), getChildrenCount(groupPosition)));

        // The position rides on the checkbox tag because the click handler reads the group from
        // contactGroups by that tag.
        holder.checkBox.setTag(groupPosition);

        holder.checkBox.setChecked(groupItem.isChecked());

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (Integer) view.getTag();
                boolean checked = ((CheckBox) view).isChecked();
                ContactsGroups cg = contactGroups.get(pos);

                // Ticking the header overrides each child's own state, so a partly checked group
                // becomes all checked or all cleared.
                cg.setChecked(checked);
                for(ContactsInformation contactsInformation : cg.getContactsGroupsList()) {
                    contactsInformation.setChecked(checked);
                }
                // A checked group records all its members, for example 12 for a group of 12
                // contacts, and registers a Group built from its id, type and name; unchecking
                // stores 0 and drops the Group.
                if (checked) {
                    int size = cg.getContactsGroupsList().size();
                    fragment.receiversActivity.groupMemberCounts.put(pos, size);
                    Group group = new Group();
                    group.setGroupId(groupItem.getId());
                    group.setGroupType(groupItem.getType());
                    group.setGroupName(groupItem.getName());
                    fragment.receiversActivity.groupsById.put(groupPosition, group);
                } else {
                    fragment.receiversActivity.groupMemberCounts.put(pos, 0);
                    fragment.receiversActivity.groupsById.remove(groupPosition);
                }
                fragment.syncGroupMembers(pos);

                SelectReceiversActivity activity = (SelectReceiversActivity) fragment.getActivity();

                // Check-all is ticked only when the count computed from groupMemberCounts equals
                // the number of children over all groups.
                int groupSelected = fragment.countSelected(fragment.receiversActivity.groupMemberCounts);
                int total = getTotalChildCount();
                if (groupSelected == total) {
                    activity.checkAll.setChecked(true);
                } else {
                    activity.checkAll.setChecked(false);
                }
                // The displayed total is the count from groupMemberCounts plus
                // receiversActivity.selectedContactCount.
                activity.selectedCountView.setText(String.format(context.getString(R.string.selected_receiver_count),
                        fragment.countSelected(fragment.receiversActivity.groupMemberCounts) + fragment.receiversActivity.selectedContactCount));

                // Redraws so the child checkboxes show the state just set on their data objects.
                notifyDataSetChanged();

            }
        });



        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_parent, parent, false);
            holder = new ChildHolder();
            convertView.setTag(holder);
        } else
            holder = (ChildHolder) convertView.getTag();
        holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_check_avator);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check_child);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_check_studentName);

        ContactsInformation c = getChildItem(groupPosition,childPosition);
        // The tick comes from the contact object, so a recycled row never keeps the previous row's
        // state.
        holder.checkBox.setChecked(c.isChecked());


        // Contacts without a thumbnail URL get the default avatar at once; Picasso also falls back
        // to it when a load fails, and passes loaded images through CircleTransform.
        if (!TextUtils.isEmpty(c.getAvatarThumb())) {
            Picasso.with(context)
                    .load(c.getAvatarThumb())
                    .transform(new CircleTransform())
                    .error(R.mipmap.default_avater)
                    .into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.mipmap.default_avater);
        }
        holder.nameText.setText(c.getName());
        return convertView;
    }


    @Override
    public int getGroupCount() {
        return contactGroups.size();
    }

    @Override
    public int getRealChildrenCount(int i) {
        // A group whose member list is null counts as having no children.
        return contactGroups.get(i).getContactsGroupsList() != null ? contactGroups.get(i).getContactsGroupsList().size() : 0;
    }

    /**
     * Sums getChildrenCount over all groups, e.g. groups of 5 and 7 give 12.
     */
    public int getTotalChildCount() {
        int count = 0;

        for(int i = 0; i < getGroupCount(); i++) {
            count += getChildrenCount(i);
        }

        return count;
    }

    public ContactsGroups getGroupItem(int i) {
        return contactGroups.get(i);
    }



    public ContactsInformation getChildItem(int i, int j) {
        // Returns null when there are no groups at all; otherwise i and j must be in range or the
        // list lookup throws.
        return contactGroups.size() > 0 ? contactGroups.get(i).getContactsGroupsList().get(j) : null;
    }

    @Override
    public long getGroupId(int i) {
        // Ids are the positions themselves: group i has id i and child j has id j within its
        // group.
        return i;
    }

    @Override
    public long getChildId(int i, int j) {
        return j;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int j) {
        return true;
    }

    public class ChildHolder {
        private ImageView avatarView;
        public CheckBox checkBox;
        private TextView nameText;
    }

    public class GroupHolder {
        public CheckBox checkBox;
        private TextView titleText;
        private ImageView indicatorView;
    }
}
