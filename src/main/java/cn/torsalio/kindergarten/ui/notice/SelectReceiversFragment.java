/*
 * Lets the user pick notice receivers from locally stored contacts in one of two modes: a grouped
 * mode that shows groups in an expandable list, and a flat mode that shows one contact list in the
 * pull recycler. Every tick is written straight into the hosting SelectReceiversActivity, and this
 * fragment shares that activity's counters, receiver maps, select-all box and count text. In
 * grouped mode a group goes into groupsById once all its members are ticked. Until then, its
 * ticked members sit in personalReceiverMap under "group_child" keys. Typing in the search box
 * swaps the view for a flat list of matching contacts, and ticking those rows updates the same
 * shared state.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListFragment;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Group;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.AnimatedExpandableListView;
import cn.torsalio.kindergarten.widget.SearchEditText;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 选择通知接收人员
 */
public class SelectReceiversFragment extends BaseListFragment<ContactsInformation, ContactsView, SelectReceiversPresenter> implements ExpandableListView.OnChildClickListener, ContactsView {
    private AnimatedExpandableListView expandableList;
    public SearchEditText searchEditText;
    /**
     * Bundle key that newInstance writes the mode under and onCreate reads it back from.
     */
    protected static final String argsType = "args_type";
    protected ReceiverExpandableAdapter groupAdapter;
    /**
     * Full sorted group list, holding the same group objects as filteredGroups; it keeps every
     * group while a search empties filteredGroups, so it is the source for restoring the list and
     * for looking groups up by position.
     */
    protected ArrayList<ContactsGroups> allGroups;
    /**
     * Flat-mode contacts as delivered by showContacts; kept so an empty search can restore them
     * and select-all can compare the tick count against their number.
     */
    protected List<ContactsInformation> allContacts;
    /**
     * List handed to the expandable adapter; asyncRetrive replaces it with the query result, a
     * non-empty search clears it and an empty keyword refills it from allGroups.
     */
    protected List<ContactsGroups> filteredGroups;
    /**
     * 2 selects grouped mode and 1 flat mode; set in onCreate and tested by most branches below.
     */
    protected int receiverType;
    protected FrameLayout expandedContainer;
    protected TextView searchTips;
    protected SelectReceiversActivity receiversActivity;

    /**
     * Type 0 opens the grouped mode and type 1 the flat mode; onCreate applies the mapping.
     */
    public static SelectReceiversFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(argsType, type);
        SelectReceiversFragment fragment = new SelectReceiversFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allGroups = new ArrayList<ContactsGroups>();
        // dataList holds the rows the pull recycler binds; it starts empty here so the search
        // handler can clear it before any data arrives.
        dataList = new ArrayList<>();
        filteredGroups = new ArrayList<>();
        // Argument 0 becomes receiverType 2 (grouped) and 1 becomes 1 (flat); any other value
        // leaves the field at 0.
        int type = getArguments().getInt(argsType);
        if (type == 0) {
            receiverType = 2;
        } else if (type == 1) {
            receiverType = 1;
        }
    }

    @Override
    public SelectReceiversPresenter createPresenter() {
        return new SelectReceiversPresenter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_receivers, container, false);
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        expandableList = (AnimatedExpandableListView) findView(R.id.expanded_parent);
        searchEditText = (SearchEditText) findView(R.id.search);
        searchTips = (TextView) findView(R.id.tv_search_tips);
        expandedContainer = (FrameLayout) findView(R.id.fl_expanded_listView);
        // The tips only appear when a non-empty keyword finds nothing.
        searchTips.setVisibility(View.GONE);
        // Grouped mode shows the expandable list and hides the recycler until a search needs it;
        // flat mode shows the recycler with load-more switched off.
        if (receiverType == 2) {
            pullRecycler.setVisibility(View.GONE);
            expandableList.setVisibility(View.VISIBLE);
        } else {
            pullRecycler.setVisibility(View.VISIBLE);
            pullRecycler.enableLoadMore(false);
            expandableList.setVisibility(View.GONE);
        }
    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.recyclerView_teacher);
    }

    @Override
    public void loadData(int action) {
        // The receivers come in one query when the fragment opens, so a pull has nothing to add.
        pullRecycler.onRefreshCompleted();
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // The cast ties this fragment to SelectReceiversActivity, because the shared selection
        // state lives there; another host activity would throw a ClassCastException here.
        receiversActivity = (SelectReceiversActivity) getActivity();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so a text of only spaces counts as empty and restores
                // the full list; matching is a case-sensitive substring test on name or phone.
                String keyWord = s.toString().trim();
                filteredGroups.clear();
                dataList.clear();
                if (!TextUtils.isEmpty(keyWord)) {
                    if (receiverType == 2) {
                        for (int groupIndex = 0; groupIndex < allGroups.size(); groupIndex++) {
                            List<ContactsInformation> childList = allGroups.get(groupIndex).getContactsGroupsList();
                            for (int childIndex = 0; childIndex < childList.size(); childIndex++) {
                                ContactsInformation info = childList.get(childIndex);
                                if (info.getName().contains(keyWord) || info.getPhone().contains(keyWord)) {
                                    // Records where the hit sits in allGroups, because onItemClick
                                    // only has the contact and needs these positions for
                                    // groupMemberCounts and the "group_child" keys; e.g. the third
                                    // member of the first group gets 0 and 2, keyed "0_2".
                                    info.setGroupPosition(groupIndex);
                                    info.setChildPosition(childIndex);
                                    dataList.add(info);
                                }
                            }
                        }
                    } else {
                        for (ContactsInformation info : allContacts) {
                            if (info.getName().contains(keyWord) || info.getPhone().contains(keyWord)) {
                                dataList.add(info);
                            }
                        }
                    }
                    // With hits, grouped mode hides the expandable list and shows the hits in the
                    // recycler; with none, both lists are hidden and the tips show.
                    if (dataList.size() > 0) {
                        searchTips.setVisibility(View.GONE);
                        if (receiverType == 2) {
                            expandedContainer.setVisibility(View.GONE);
                            pullRecycler.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        expandedContainer.setVisibility(View.GONE);
                        pullRecycler.setVisibility(View.GONE);
                        searchTips.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Empty keyword: grouped mode refills the adapter's list from allGroups and
                    // shows it again, leaving dataList empty; flat mode restores every contact.
                    searchTips.setVisibility(View.GONE);
                    if (receiverType == 2) {
                        expandedContainer.setVisibility(View.VISIBLE);
                        pullRecycler.setVisibility(View.GONE);
                        filteredGroups.addAll(allGroups);
                        groupAdapter.notifyDataSetChanged();
                    } else {
                        expandedContainer.setVisibility(View.GONE);
                        pullRecycler.setVisibility(View.VISIBLE);
                        dataList.addAll(allContacts);
                    }
                    // Select-all is cleared whenever the search box is emptied, even if every
                    // receiver is still ticked.
                    receiversActivity.checkAll.setChecked(false);
                }
                //type = 1
                if (receiverType == 1) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Flat-mode rows and grouped search hits both use the item_check_parent layout and this
        // holder.
        View v = LayoutInflater.from(context).inflate(R.layout.item_check_parent, parent, false);
        return new CheckChildHolder(v);
    }

    /**
     * Shows one dataList contact and toggles it on click; in grouped mode the hits are the same
     * objects that allGroups holds, so a tick made here also shows in the expandable list.
     */
    private class CheckChildHolder extends RecycleViewHolder {
        private CheckBox checkBox;
        private ImageView avatarView;
        private TextView nameView;
        private ContactsInformation contact;
        private boolean checked;

        public CheckChildHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_check_child);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_check_avator);
            nameView = (TextView) itemView.findViewById(R.id.tv_check_studentName);
        }

        @Override
        public void bind(int position) {
            contact = (ContactsInformation) dataList.get(position);
            String avatarUrl = contact.getAvatarThumb();
            nameView.setText(contact.getName());
            // The box mirrors the model flag, so a recycled row never keeps the state of the
            // contact it showed before.
            checkBox.setChecked(contact.isChecked());
            // A null or empty URL sets the default avatar directly; otherwise Picasso shows the
            // default as placeholder and on error, and passes the loaded image through
            // CircleTransform.
            if (!TextUtils.isEmpty(avatarUrl)) {
                Picasso.with(context)
                        .load(avatarUrl)
                        .placeholder(R.mipmap.default_avater)
                        .error(R.mipmap.default_avater)
                        .transform(new CircleTransform())
                        .into(avatarView);
            } else {
                avatarView.setImageResource(R.mipmap.default_avater);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            // Reads the old flag before flipping it; every branch below keys off this old value,
            // so checked being true means the row is being unticked.
            checked = contact.isChecked();
            contact.setChecked(!checked);
            checkBox.setChecked(!checked);
            ReceiverInfo info = new ReceiverInfo();
            info.setUserId(contact.getId());
            info.setUserName(contact.getName());
            // In flat mode, selectedContactCount moves by one per toggle and receivers are keyed
            // by contact id, which stays the same whether the list shown is filtered or not.
            // Select-all is ticked only when every loaded contact is selected.
            if (receiverType == 1) {
                if (!checked) {
                    receiversActivity.selectedContactCount++;
                    info.setUserType(1);
                    receiversActivity.receiversById.put(contact.getId(), info);
                } else {
                    receiversActivity.selectedContactCount--;
                    receiversActivity.receiversById.remove(contact.getId());
                }
                if (receiversActivity.selectedContactCount == allContacts.size()) {
                    receiversActivity.checkAll.setChecked(true);
                } else {
                    receiversActivity.checkAll.setChecked(false);
                }
            } else {
                // Grouped search hit: the positions were stored by the search handler.
                int groupPosition = contact.getGroupPosition();
                int childPosition = contact.getChildPosition();
                info.setUserType(2);
                if (!checked) {
                    // A group's first tick creates its count at 1.
                    if (receiversActivity.groupMemberCounts.indexOfKey(groupPosition) != -1) {
                        int count = receiversActivity.groupMemberCounts.get(groupPosition);
                        receiversActivity.groupMemberCounts.put(groupPosition, count + 1);
                    } else {
                        receiversActivity.groupMemberCounts.put(groupPosition, 1);
                    }
                    receiversActivity.personalReceiverMap.put(groupPosition + "_" + childPosition, info);
                } else {
                    // SparseIntArray.get returns 0 for a key it lacks.
                    int count = receiversActivity.groupMemberCounts.get(groupPosition);
                    receiversActivity.groupMemberCounts.put(groupPosition, count - 1);
                    receiversActivity.personalReceiverMap.remove(groupPosition + "_" + childPosition);
                }
                // As in onChildClick: a group whose every member is ticked is sent whole, else its
                // ticked members one by one, and select-all follows the total.
                ContactsGroups group = allGroups.get(groupPosition);
                // Example: in a group of 3 with 2 ticked, ticking the third makes the count 3, so
                // the group is stored whole and syncGroupMembers drops its member keys; unticking
                // one later makes the count 2, removes the whole group and writes back keys for
                // the two members still ticked.
                group.setChecked(receiversActivity.groupMemberCounts.get(groupPosition) == group.getContactsGroupsList().size());
                if (group.isChecked()) {
                    Group whole = new Group();
                    whole.setGroupId(group.getId());
                    whole.setGroupType(group.getType());
                    whole.setGroupName(group.getName());
                    receiversActivity.groupsById.put(groupPosition, whole);
                } else {
                    receiversActivity.groupsById.remove(groupPosition);
                }
                syncGroupMembers(groupPosition);
                // Counts members across all groups, so select-all compares against every loaded
                // member and not only the search hits.
                int total = 0;
                for (ContactsGroups g : allGroups) {
                    total += g.getContactsGroupsList().size();
                }
                receiversActivity.checkAll.setChecked(countSelected(receiversActivity.groupMemberCounts) == total);
            }
            // The shown count adds the grouped ticks (the sum of groupMemberCounts) to the flat
            // ticks.
            receiversActivity.selectedCountView.setText(String.format(context.getString(R.string.selected_receiver_count),
                    countSelected(receiversActivity.groupMemberCounts) + receiversActivity.selectedContactCount));
        }
    }

    @Override
    protected void initListener() {
        // Only grouped mode uses child clicks; flat rows and search hits are handled by
        // CheckChildHolder.onItemClick.
        expandableList.setOnChildClickListener(this);
    }

    @Override
    protected void asyncRetrive() {
        // Each load starts with no groups and clears the activity's personal and group receiver
        // lists.
        allGroups.clear();
        receiversActivity.personalReceivers.clear();
        receiversActivity.groupReceivers.clear();
        if (receiverType == 2) {
            try {
                // Replaces filteredGroups with the query result; if the query throws, the list
                // from onCreate or from the previous load stays.
                filteredGroups = ContactsDBHelper.getInstance(getActivity()).queryGroups(receiverType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (filteredGroups != null && filteredGroups.size() > 0) {
                // Sorting happens before any position is used, so "group_child" keys and
                // groupMemberCounts refer to this sorted order.
                StringUtils.sortGroups(filteredGroups);
                for (ContactsGroups group : filteredGroups) {
                    StringUtils.sortContacts(group.getContactsGroupsList());
                    group.setChecked(false);
                    for (ContactsInformation info : group.getContactsGroupsList()) {
                        info.setChecked(false);
                    }
                }
                // allGroups receives the same group objects as filteredGroups, so ticks made
                // through the adapter are visible through allGroups.
                groupAdapter = new ReceiverExpandableAdapter(this, context);
                allGroups.addAll(filteredGroups);
                groupAdapter.setGroups(filteredGroups);
                expandableList.setAdapter(groupAdapter);
            }
        } else {
            ((SelectReceiversPresenter) presenter).loadReceivers(receiverType);
        }
    }

    @Override
    public void showMessage(final String message) {

    }

    @Override
    public void showContacts(List<ContactsInformation> infoList) {
        // replaceAll feeds the recycler, and allContacts keeps the same list for search and
        // select-all; every tick is reset, so nothing starts selected.
        StringUtils.sortContacts(infoList);
        adapter.replaceAll(infoList);
        allContacts = infoList;
        for (ContactsInformation info : allContacts) {
            info.setChecked(false);
        }
    }

    @Override
    public void showCount(int count) {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ContactsGroups group = groupAdapter.getGroupItem(groupPosition);
        ContactsInformation info = groupAdapter.getChildItem(groupPosition, childPosition);
        // Old flag read first, so checked being true means this click unticks.
        boolean checked = info.isChecked();
        info.setChecked(!checked);
        // A group already in groupMemberCounts gets the full bookkeeping below. A group's first
        // tick only sets its count to 1 and adds a member entry. The group-complete and select-all
        // checks wait for a later click in that group.
        if (receiversActivity.groupMemberCounts.indexOfKey(groupPosition) != -1) {
            Integer count = receiversActivity.groupMemberCounts.get(groupPosition);
            if (!checked) {
                ++count;
                ReceiverInfo receiver = new ReceiverInfo();
                receiver.setUserType(2);
                receiver.setUserId(info.getId());
                receiver.setUserName(info.getName());
                receiversActivity.personalReceiverMap.put(groupPosition + "_" + childPosition, receiver);
            } else {
                --count;
                receiversActivity.personalReceiverMap.remove(groupPosition + "_" + childPosition);
            }
            receiversActivity.groupMemberCounts.put(groupPosition, count);
            // When every child is ticked, the group is stored as one Group and its member keys are
            // removed by prefix; the underscore keeps prefix "1_" from matching key "11_0" of
            // group 11.
            if (receiversActivity.groupMemberCounts.get(groupPosition) == groupAdapter.getChildrenCount(groupPosition)) {
                group.setChecked(true);
                Group whole = new Group();
                whole.setGroupId(group.getId());
                whole.setGroupType(group.getType());
                whole.setGroupName(group.getName());
                receiversActivity.groupsById.put(groupPosition, whole);
                Set<String> set = receiversActivity.personalReceiverMap.keySet();
                ArrayList<String> listKey = new ArrayList<String>();
                for (String key : set) {
                    if (key.startsWith(groupPosition + "_")) {
                        listKey.add(key);
                    }
                }
                for (String key : listKey) {
                    receiversActivity.personalReceiverMap.remove(key);
                }
            } else {
                group.setChecked(false);
                receiversActivity.groupsById.remove(groupPosition);
                // Otherwise the member keys are rebuilt from the current ticks.
                syncGroupMembers(groupPosition);
            }
            if (countSelected(receiversActivity.groupMemberCounts) != groupAdapter.getTotalChildCount()) {
                receiversActivity.checkAll.setChecked(false);
            } else {
                receiversActivity.checkAll.setChecked(true);
            }
        } else {
            if (!checked) {
                receiversActivity.groupMemberCounts.put(groupPosition, 1);
                ReceiverInfo receiver = new ReceiverInfo();
                receiver.setUserType(2);
                receiver.setUserId(info.getId());
                receiver.setUserName(info.getName());
                receiversActivity.personalReceiverMap.put(groupPosition + "_" + childPosition, receiver);
            }
        }
        receiversActivity.selectedCountView.setText(String.format(context.getString(R.string.selected_receiver_count),
                countSelected(receiversActivity.groupMemberCounts) + receiversActivity.selectedContactCount));
        // Redraws the rows so the group box follows group.isChecked(); returning false reports the
        // click as not consumed.
        groupAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Rebuilds a group's "group_child" entries in personalReceiverMap from its members' ticks. A wholly chosen group
     * is sent as one group, so it keeps no member entries.
     */
    void syncGroupMembers(int groupPosition) {
        // Iterator.remove lets keys be dropped while the key set is being walked.
        Iterator<String> keys = receiversActivity.personalReceiverMap.keySet().iterator();
        while (keys.hasNext()) {
            if (keys.next().startsWith(groupPosition + "_")) {
                keys.remove();
            }
        }
        // Early return, so a whole group keeps no member keys.
        if (receiversActivity.groupsById.get(groupPosition) != null) {
            return;
        }
        // allGroups, not the adapter, whose list is empty while a search shows its hits.
        List<ContactsInformation> members = allGroups.get(groupPosition).getContactsGroupsList();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).isChecked()) {
                ReceiverInfo receiver = new ReceiverInfo();
                receiver.setUserType(2);
                receiver.setUserId(members.get(i).getId());
                receiver.setUserName(members.get(i).getName());
                // The key uses the member's index in allGroups, the same position the search
                // handler records.
                receiversActivity.personalReceiverMap.put(groupPosition + "_" + i, receiver);
            }
        }
    }

    /**
     * Sums the per-group tick counts, e.g. {0: 2, 3: 1} gives 3; an empty array gives 0.
     */
    public int countSelected(SparseIntArray array) {
        int total = 0;
        for (int i = 0; i < array.size(); i++) {
            int key = array.keyAt(i);
            // get the object by the key.
            int num = array.get(key);
            total += num;
        }
        return total;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }
}
