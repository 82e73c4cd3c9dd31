/*
 * Shows class group chats (type 20 groups read from the local contacts database) in a plain list,
 * and opens a group chat when a row is tapped. BaseFragment's lifecycle hooks drive the setup:
 * onCreate inflates rootView, findWidgets binds the list view, initComponent triggers the first
 * load, and onCreateView returns the view inflated earlier. GroupContactsActivity calls loadGroups
 * again after a network refresh, so a load reuses the existing adapter whenever one has already
 * been created.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseFragment;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.ui.message.ChatActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupContactFragment extends BaseFragment {
    /**
     * Replaced wholesale by each query result rather than edited in place; the click listener
     * reads this field at click time, so a tapped position indexes the most recently loaded list.
     */
    private List<ContactsGroups> groupsList;
    private ListView listView;
    private ContactGroupAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent view; onCreateView hands back this same instance instead of
        // inflating again.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_group, null);
    }

    @Override
    protected void findWidgets() {
        listView = (ListView) findView(R.id.lv_classGroup);
    }

    @Override
    protected void initComponent() {
        // Starts empty; loadGroups replaces it with the query result at once, and if the query
        // throws the empty list stays.
        groupsList = new ArrayList<ContactsGroups>();
        loadGroups();
    }

    /**
     * Public so the host activity can reload after a contacts refresh. If the query throws, the
     * list and adapter keep their previous contents; if it returns nothing, the shown list empties.
     */
    public void loadGroups() {
        try {
            // 20: class groups
            groupsList = ContactsDBHelper.getInstance(activity).queryGroups(20);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (groupsList != null && groupsList.size() > 0) {
            // Sorted before the adapter gets it, so a row's position matches its index in
            // groupsList, which the click handler relies on.
            StringUtils.sortGroups(groupsList);
            // The first non-empty load creates and attaches the adapter; later loads only swap its
            // data.
            if (adapter == null) {
                adapter = new ContactGroupAdapter(activity, groupsList);
                listView.setAdapter(adapter);
            } else {
                adapter.setGroups(groupsList);
            }
            adapter.notifyDataSetChanged();
            // Set again on every non-empty load, which is harmless because the listener holds no
            // list of its own.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ContactsGroups contactGroups = groupsList.get(position);
                    Bundle bundle = new Bundle();
                    // SearchContactActivity opens group chats with these same two keys.
                    bundle.putBoolean("isGroup", true);
                    bundle.putSerializable("groups", contactGroups);
                    ActivityUtils.startActivityWithBundle(activity, ChatActivity.class, bundle);
                }
            });
        } else if (adapter != null) {
            // An empty result still replaces the adapter's data when an adapter exists; if none
            // exists yet, nothing has been shown.
            adapter.setGroups(groupsList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }
}
