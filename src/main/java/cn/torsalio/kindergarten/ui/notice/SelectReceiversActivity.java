/*
 * Lets the user pick notice receivers on two tabs, one that lists contacts by class and one that
 * lists them directly, and returns the picks to the caller as the activity result. Both tabs share
 * activity state: per-person maps keyed by string or by contact id, a map of whole classes, two
 * plain lists, and two counts, selectedContactCount for the direct tab and selectedGroupCount for
 * the class tab. The check-all box rewrites that state for whichever fragment the pager marks as
 * current, then rewrites the count label. Confirming reads the count back from that label, merges
 * the maps into the lists and puts them into the result Intent.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.bean.Group;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择接收人
 */
public class SelectReceiversActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ReceiverPagerAdapter pagerAdapter;

    /**
     * Receivers picked on the direct tab. The select-all handler sets it to the list size or to 0,
     * and adds it to selectedGroupCount for the label.
     */
    protected int selectedContactCount;

    /**
     * Receivers picked by select-all on the class tab: the summed class sizes, or the number of
     * matched search results. Unticking resets it to 0.
     */
    private int selectedGroupCount;

    /**
     * 每个班级的成员数 list index : 班级列表下标 item value : 班级成员数
     */
    protected SparseIntArray groupMemberCounts;

    /**
     * 未按班级分组选择的接收人列表
     */
    protected ArrayList<ReceiverInfo> personalReceivers;

    /**
     * 按班级选择的接收人列表
     */
    protected ArrayList<Group> groupReceivers;

    /**
     * Picked receivers keyed by string. Select-all on the class tab with an empty keyword clears
     * it, and confirm moves its non-null values into personalReceivers.
     */
    protected HashMap<String, ReceiverInfo> personalReceiverMap;

    /**
     * Receivers keyed by contact id. Select-all on the direct tab rebuilds it, and confirm copies
     * its values into personalReceivers.
     */
    protected SparseArray<ReceiverInfo> receiversById;

    /**
     * Whole classes keyed by their index in the fragment's allGroups. Confirm copies them into
     * groupReceivers.
     */
    protected SparseArray<Group> groupsById;

    /**
     * 已选中的接收人个数
     */
    protected TextView selectedCountView;

    protected CheckBox checkAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every collection is created here, so the click handlers never meet a null container.
        groupMemberCounts = new SparseIntArray();
        personalReceivers = new ArrayList<>();
        groupReceivers = new ArrayList<>();
        personalReceiverMap = new HashMap<>();
        receiversById = new SparseArray<>();
        groupsById = new SparseArray<>();

        setContentView(R.layout.activity_select_receivers);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void findWidgets() {
        tabLayout = (TabLayout) findView(R.id.tabLayout);
        viewPager = (ViewPager) findView(R.id.viewPager);
        checkAll = (CheckBox) findView(R.id.check_all);
        selectedCountView = (TextView) findView(R.id.tv_selected_count);
    }

    @Override
    protected void initComponent() {
        KeyboardUtils.hideKeyboard(mContext);

        title.setText(getString(R.string.select_receivers));
        tv_right_text.setVisibility(View.VISIBLE);
        // The right title text acts as the confirm button handled in onClick.
        tv_right_text.setText(getString(R.string.sure));

        pagerAdapter = new ReceiverPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initListener() {
        tv_right_text.setOnClickListener(this);
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all acts on the fragment currently shown, by its receiverType read now:
                // currentPosition may still hold the 0 it had when the page was set before the
                // fragment was created.
                String keyword = pagerAdapter.currentFragment.searchEditText.getText().toString();
                boolean checked = ((CheckBox) v).isChecked();
                int count = 0;
                if (pagerAdapter.currentFragment.receiverType == 2) { // 按班级选
                    List<ContactsGroups> data = pagerAdapter.currentFragment.filteredGroups;
                    ArrayList<ContactsInformation> dataList = pagerAdapter.currentFragment.dataList;
                    // When the tab has neither classes nor search results, the handler returns
                    // before touching any state, and the label keeps its old count.
                    if (data.size() == 0 && dataList.size() == 0) {
                        return;
                    }
                    // Whole classes are kept in groupsById; confirm fills this list from it.
                    groupReceivers.clear();
                    if (StringUtils.isBlank(keyword)) {
                        // Every class is ticked or unticked as a whole, so nothing picked class by class or
                        // member by member stays besides.
                        groupMemberCounts.clear();
                        groupsById.clear();
                        personalReceiverMap.clear();
                    }
                    // totalCount becomes the class tab's share of the label and is stored in
                    // selectedGroupCount.
                    int totalCount = 0;
                    if (checked) {
                        if (StringUtils.isBlank(keyword)) {
                            // With no keyword, every class in allGroups is sent as a whole group,
                            // kept in groupsById by its index as a class ticked alone is, so that
                            // unticking one of its members later drops it. The count only sums
                            // members of the filtered classes, and groupMemberCounts is keyed by
                            // index in that filtered list.
                            List<ContactsGroups> allGroups = pagerAdapter.currentFragment.allGroups;
                            for (int i = 0; i < allGroups.size(); i++) { // 选中所有班级
                                ContactsGroups g = allGroups.get(i);
                                Group group = new Group();
                                group.setGroupName(g.getName());
                                group.setGroupId(g.getId());
                                group.setGroupType(g.getType());
                                groupsById.put(i, group);
                            }
                            // Example: filtered classes of 20, 25 and 18 members give totalCount
                            // 63, with groupMemberCounts mapping 0 to 20, 1 to 25 and 2 to 18.
                            // With 5 direct picks, the label then shows 68.
                            for (int i = 0; i < data.size(); i++) {
                                ContactsGroups g = data.get(i);
                                List<ContactsInformation> contacts = g.getContactsGroupsList();
                                int classSize = contacts.size();
                                totalCount += classSize;
                                groupMemberCounts.put(i, classSize);
                            }
                        } else {
                            // With a keyword, only the flat search results are added: one
                            // ReceiverInfo per contact, placed straight into personalReceivers
                            // rather than into a map.
                            if (dataList.size() > 0) {
                                for (ContactsInformation contact : dataList) {
                                    ReceiverInfo receiver = new ReceiverInfo();
                                    receiver.setUserId(contact.getId());
                                    receiver.setUserName(contact.getName());
                                    receiver.setUserType(contact.getType());
                                    personalReceivers.add(receiver);
                                    totalCount += 1;
                                }
                            }
                        }
                        selectedGroupCount = totalCount;
                        count = selectedContactCount + totalCount;
                    } else { // 取消全选
                        selectedGroupCount = 0;
                        // Drops the receivers this tab added; those of the direct tab (userType 1) stay,
                        // and so does their count.
                        ArrayList<ReceiverInfo> toRemoved = new ArrayList<>();
                        for (ReceiverInfo r : personalReceivers) {
                            if (r.getUserType() != 1) {
                                toRemoved.add(r);
                            }
                        }
                        personalReceivers.removeAll(toRemoved);
                        count = selectedContactCount;
                    }
                    // The check state is mirrored into the list on screen: the grouped list
                    // (groupAdapter) without a keyword, the flat search list (adapter) with one.
                    if (StringUtils.isBlank(keyword)) {
                        for (ContactsGroups contactGroup : data) {
                            contactGroup.setChecked(checked);
                            for (ContactsInformation contact : contactGroup.getContactsGroupsList()) {
                                contact.setChecked(checked);
                            }
                        }
                        pagerAdapter.currentFragment.groupAdapter.notifyDataSetChanged();
                    } else {
                        for (ContactsInformation contactInfo : dataList) {
                            contactInfo.setChecked(checked);
                        }
                        pagerAdapter.currentFragment.adapter.notifyDataSetChanged();
                    }
                } else { // 直接选人
                    // The direct tab works only on its flat list, never on class data.
                    ArrayList<ContactsInformation> data = pagerAdapter.currentFragment.dataList;
                    if (data.size() == 0) {
                        return;
                    }
                    // Receivers of userType 1 are removed from personalReceivers first, so ticking
                    // or unticking all replaces this tab's entries instead of adding to them.
                    ArrayList<ReceiverInfo> toRemoved = new ArrayList<>();
                    for (ReceiverInfo r : personalReceivers) {
                        if (r.getUserType() == 1) {
                            toRemoved.add(r);
                        }
                    }
                    if (toRemoved.size() > 0) {
                        personalReceivers.removeAll(toRemoved);
                    }
                    // Kept by contact id as a contact ticked alone is, so that unticking one later
                    // drops it, and the count starts again with them.
                    receiversById.clear();
                    if (checked) {
                        // Example: 12 listed contacts, with 63 class members already picked, make
                        // the label read 75.
                        selectedContactCount = data.size();
                        for (ContactsInformation contact : data) {
                            ReceiverInfo receiver = new ReceiverInfo();
                            receiver.setUserId(contact.getId());
                            receiver.setUserName(contact.getName());
                            receiver.setUserType(contact.getType());
                            receiversById.put(contact.getId(), receiver);
                        }
                    } else {
                        selectedContactCount = 0;
                    }
                    for (ContactsInformation contactInfo : pagerAdapter.currentFragment.dataList) {
                        contactInfo.setChecked(checked);
                    }
                    count = selectedContactCount + selectedGroupCount;
                    pagerAdapter.currentFragment.adapter.notifyDataSetChanged();
                }
                // Confirm parses this label, so the count written here decides whether confirm
                // goes ahead.
                selectedCountView.setText(String.format(getString(R.string.selected_receiver_count), count));

            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_right_text) {
            // The count is read back from the label text, not from the fields. A label showing 0
            // blocks confirm and shows a tip instead.
            int count = StringUtils.parseDigits(selectedCountView.getText());
            if (count == 0) {
                ToastUtils.showToastById(mContext, R.string.receiver_tips);
            } else {
                // The maps are flattened into the lists only at this point; entries already in
                // personalReceivers stay in place.
                for (String key : personalReceiverMap.keySet()) {
                    ReceiverInfo receiver = personalReceiverMap.get(key);
                    if (receiver != null) {
                        personalReceivers.add(receiver);
                    }
                }
                for (int i = 0; i < receiversById.size(); i++) {
                    int key = receiversById.keyAt(i);
                    ReceiverInfo receiver = receiversById.get(key);
                    if (receiver != null) {
                        personalReceivers.add(receiver);
                    }
                }
                // SparseArray returns keys in ascending order, so the classes keep their allGroups
                // order.
                for (int i = 0; i < groupsById.size(); i++) {
                    int key = groupsById.keyAt(i);
                    Group group = groupsById.get(key);
                    if (group != null) {
                        groupReceivers.add(group);
                    }
                }
                Intent intent = new Intent(mContext, SendNoticeActivity.class);

                Bundle bundle = new Bundle();
                // receivers_count is always put. Each list is put only when it is non-empty, so
                // the receiving screen may find either key absent.
                bundle.putInt("receivers_count", count);
                if (personalReceivers.size() > 0) {
                    bundle.putSerializable("selected_personal_receivers", personalReceivers);
                }
                if (groupReceivers.size() > 0) {
                    bundle.putSerializable("selected_group_receivers", groupReceivers);
                }
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Two-page adapter. Each page is a SelectReceiversFragment built from its position, and the
     * page the pager marks as primary becomes currentFragment for the select-all box.
     */
    class ReceiverPagerAdapter extends FragmentPagerAdapter {

        SelectReceiversFragment currentFragment;

        int currentPosition;

        private String[] titles = {"家长", "老师"};
        private Context context;

        public ReceiverPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return SelectReceiversFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The page count follows titles, so each title is one tab.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Keeps currentFragment on the page the pager treats as primary; until the first call
            // it is null.
            currentFragment = (SelectReceiversFragment) object;
            // Holds the fragment's receiverType, not the page position.
            currentPosition = currentFragment.receiverType;
            super.setPrimaryItem(container, position, object);
        }
    }

}
