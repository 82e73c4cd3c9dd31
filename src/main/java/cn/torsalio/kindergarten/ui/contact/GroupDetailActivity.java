/*
 * Shows the members of one contacts group in a grid. getIntentData reads the group passed under
 * EXTRA_GROUP and puts its name in the title. asyncRetrive then requests that group's members by
 * id over the network. The callback shows a loading dialog on start and closes it on success or
 * failure, then either fills the grid or shows the server's message.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.os.Bundle;
import android.widget.GridView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.GroupUserList;
import cn.torsalio.kindergarten.network.api.ContactApi;
import cn.torsalio.kindergarten.utils.ToastUtils;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class GroupDetailActivity extends BaseActivity {
    private ContactsGroups group;
    private GridView gridView;
    private GroupMemberAdapter adapter;
    /**
     * Key under which callers pass the ContactsGroups object in the intent extras.
     */
    public static String EXTRA_GROUP = "groupcontact";

    @Override
    protected void findWidgets() {
        gridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void initComponent() {

    }

    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // asyncRetrive later calls group.getId(), so the screen depends on this extra being
            // present.
            group = (ContactsGroups) bundle.getSerializable(EXTRA_GROUP);
            title.setText(group.getName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
    }

    @Override
    protected void asyncRetrive() {
        ContactApi.getInstance().loadGroupContacts(mContext, group.getId(), new OkCallback<GroupUserList>(new OkJsonParser<GroupUserList>() {
        }) {

            @Override
            public void onSuccess(int i, GroupUserList userList) {
                handleSuccess(i, userList);
            }

            @Override
            public void onStart() {
                super.onStart();
                showDialog(mContext.getString(R.string.load_ing));
            }

            public void handleSuccess(int i, GroupUserList userList) {
                closeDialog();
                // State 1 means the user list can be shown; any other state shows the msg text
                // from the response instead.
                if (userList.getState() == 1) {
                    // A new adapter is built on each successful load rather than updating an
                    // existing one.
                    adapter = new GroupMemberAdapter(mContext, userList.getUsers());
                    gridView.setAdapter(adapter);
                } else {
                    ToastUtils.showToast(mContext, userList.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Closes the dialog opened in onStart and shows a generic request-failed toast.
                closeDialog();
                ToastUtils.showToastById(mContext, R.string.toast_request_fail);
            }
        });
    }
}
