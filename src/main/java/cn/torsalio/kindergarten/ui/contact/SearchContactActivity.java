/*
 * Searches the local contacts database as the user types and shows the matches in teacher, parent
 * and class group sections of an expandable list. Each text change queues searchRunnable, which
 * sets which view is visible, clears old results and calls searchContacts. That method merges
 * person matches with group matches, turning each group into a ContactsInformation row. It then
 * buckets the rows by type into section headers sorted by name. Tapping a row in the class group
 * section opens a group chat with the bundle keys GroupContactFragment uses.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.ui.message.ChatActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.widget.AnimatedExpandableListView;
import cn.torsalio.kindergarten.widget.SearchEditText;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录模糊搜索
 */

public class SearchContactActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
    private AnimatedExpandableListView listView;
    private SearchEditText searchEdit;
    private SearchContactAdapter adapter;
    private TextView noDataView;
    /**
     * Rebuilt on each search that finds rows; the adapter gets this list, so the group positions
     * in onChildClick refer to it.
     */
    private List<ContactsGroups> groupsList = null;
    /**
     * Holds the person and group matches for the current keys; each search replaces it with the
     * database result.
     */
    private List<ContactsInformation> resultList = new ArrayList<ContactsInformation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);
    }

    @Override
    protected void findWidgets() {
        listView = (AnimatedExpandableListView) findView(R.id.contacts_expandaList_view);
        searchEdit = (SearchEditText) findView(R.id.contacts_search_edit);
        // Created before any search so the null check in searchRunnable passes; it is attached to
        // the list only once a search finds rows.
        adapter = new SearchContactAdapter(this);
        noDataView = (TextView) findView(R.id.tv_nodata);
    }

    @Override
    protected void initComponent() {
        title.setText("搜索");
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void initListener() {
        listView.setOnChildClickListener(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing before posting collapses edits made before the queued search runs into
                // one search, which then reads the field's latest text.
                handler.removeCallbacks(searchRunnable);
                handler.post(searchRunnable);
            }
        });

    }


    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Read when the runnable runs, not when the edit happened, and trimmed, so a field of
            // only spaces counts as empty.
            String keys = searchEdit.getText().toString().trim();
            // Empty keys hide the list and show the no-data view, yet searchContacts still runs
            // with the empty string.
            if (TextUtils.isEmpty(keys)) {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
            // Old results are cleared first, so a search that throws leaves nothing from the
            // previous keys on screen.
            resultList.clear();
            if (adapter != null) {
                adapter.clearGroups();
            }
            searchContacts(keys);
        }

    };

    private void searchContacts(String keys) {
        try {
            // The person query replaces resultList, and the group matches below are appended to
            // the list it returns.
            resultList = ContactsDBHelper.getInstance(this).searchContactsByKeys(keys);
            List<ContactsGroups> list = ContactsDBHelper.getInstance(this).searchGroupByKeys(keys);
            if (list != null && list.size() > 0) {
                for (ContactsGroups contactGroups : list) {
                    // Each matching group becomes a row: its id goes into groupIds, its thumb into
                    // both avatar fields and its member count into studentId. Appending "" turns a
                    // null name or thumb into the text "null".
                    ContactsInformation information = new ContactsInformation();
                    information.setName(contactGroups.getName() + "");
                    information.setGroupIds(contactGroups.getId() + "");
                    information.setAvatar(contactGroups.getThumb());
                    information.setType(contactGroups.getType());
                    information.setStudentId(contactGroups.getCount());
                    information.setAvatarThumb(contactGroups.getThumb() + "");
                    information.setJid(contactGroups.getJid());
                    resultList.add(information);
                }
            }
            LogUtils.error("list",resultList.size()+"人");
            if (resultList != null && resultList.size() > 0) {
                List<ContactsInformation> parent = new ArrayList<ContactsInformation>();
                List<ContactsInformation> teacher = new ArrayList<ContactsInformation>();
                List<ContactsInformation> group = new ArrayList<ContactsInformation>();
                // Section headers carry the same type codes as the rows: 2 for parents, 1 for
                // teachers, 20 for class groups.
                ContactsGroups parents = new ContactsGroups();
                parents.setName("家长");
                parents.setType(2);

                ContactsGroups teachers = new ContactsGroups();
                teachers.setName("老师");
                teachers.setType(1);

                ContactsGroups groups = new ContactsGroups();
                groups.setName("班群");
                groups.setType(20);

                groupsList = new ArrayList<ContactsGroups>();
                ContactsInformation info;
                // A row with any other type fits no section and is left out of the display.
                for (int i = 0; i < resultList.size(); i++) {
                    info = resultList.get(i);
                    if (info.getType() == 1) {
                        teacher.add(info);
                    } else if (info.getType() == 2) {
                        parent.add(info);
                    } else if (info.getType() == 20) {
                        group.add(info);
                    }
                }

                // Only non-empty sections become headers, so there are between zero and three of
                // them.
                if (teacher != null && teacher.size() > 0) {
                    teachers.setContactsGroupsList(teacher);
                    groupsList.add(teachers);
                }
                if (parent != null && parent.size() > 0) {
                    parents.setContactsGroupsList(parent);
                    groupsList.add(parents);
                }

                if (group != null && group.size() > 0) {
                    groups.setContactsGroupsList(group);
                    groupsList.add(groups);
                }
                if (groupsList != null || groupsList.size() > 0) {
                    // Headers end up ordered by their text, not by the order they were added in.
                    sortGroups();
                }


                // The adapter is set on the list again after each search, so the list rebuilds
                // from the new sections.
                adapter.setGroups(groupsList);

                listView.setAdapter(adapter);
            } else {
                // With no matches, the list is hidden and the no-data view shown, overriding the
                // choice made in searchRunnable.
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void sortGroups() {
        Collections.sort(groupsList, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareGroups((ContactsGroups) lhs, (ContactsGroups) rhs);
            }

            public int compareGroups(ContactsGroups group1, ContactsGroups group2) {
                // Appending "" keeps a null name from throwing; such a name sorts as the text
                // "null".
                String name1 = group1.getName() + "";
                String name2 = group2.getName() + "";

                // String.compareTo orders by UTF-16 code units rather than by locale rules.
                if (name1.compareTo(name2) > 0) {
                    return 1;
                } else if (name1.compareTo(name2) < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }


    /**
     * Serves only as the main-thread queue for searchRunnable; handleMessage is empty because
     * nothing here sends messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Only rows under a type 20 header open a chat. The group is rebuilt from the row's
        // groupIds and jid, which searchContacts copied from the matching group.
        ContactsGroups group = adapter.getGroupItem(groupPosition);
        List<ContactsInformation> list = group.getContactsGroupsList();
        ContactsInformation contact = adapter.getChildItem(groupPosition, childPosition);
        if (group.getType() == 20 && list != null && list.size() > 0) {
            ContactsGroups contactGroups = new ContactsGroups();
            contactGroups.setName(contact.getName());
            contactGroups.setId(contact.getGroupIds());
            contactGroups.setJid(contact.getJid());
            contactGroups.setType(20);
            Bundle bundle = new Bundle();
            bundle.putSerializable("groups", contactGroups);
            bundle.putBoolean("isGroup", true);
            ActivityUtils.startActivityWithBundle(this, ChatActivity.class, bundle);
        }
        // Returns false, reporting the click as not consumed, whether or not a chat was opened.
        return false;
    }

}
