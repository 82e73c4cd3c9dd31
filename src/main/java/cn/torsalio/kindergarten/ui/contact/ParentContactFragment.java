/*
 * Shows parent contacts (type 2 groups from the local contacts database) in an expandable list,
 * with one header per group and its contacts as children. initComponent creates and attaches the
 * adapter once and then loads. GroupContactsActivity calls loadGroups again after a successful
 * refresh.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseFragment;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.widget.AnimatedExpandableListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ParentContactFragment extends BaseFragment {
    private AnimatedExpandableListView contactList;
    private ContactsExpandableAdapter adapter;
    private List<ContactsGroups> groupsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_parent, null);
    }

    @Override
    protected void findWidgets() {
        contactList = (AnimatedExpandableListView) findView(R.id.contacts_expandaList_view);
    }

    @Override
    protected void initComponent() {
        groupsList = new ArrayList<ContactsGroups>();
        // The adapter exists before the first load, so loadGroups can call setGroups without a
        // null check.
        adapter = new ContactsExpandableAdapter(activity);
        contactList.setAdapter(adapter);
        loadGroups();
    }

    /**
     * load data
     */
    public void loadGroups() {
        try {
            // 2: parents
            groupsList = ContactsDBHelper.getInstance(getActivity()).queryGroups(2);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A failed or empty query leaves the adapter showing what it held before; only a non-empty
        // result replaces it.
        if (groupsList != null && groupsList.size() > 0) {
            StringUtils.sortGroups(groupsList);
            // Both the headers and the contacts under each header are sorted before the adapter
            // sees them.
            for (ContactsGroups group : groupsList) {
                StringUtils.sortContacts(group.getContactsGroupsList());
            }
            adapter.setGroups(groupsList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }
}
