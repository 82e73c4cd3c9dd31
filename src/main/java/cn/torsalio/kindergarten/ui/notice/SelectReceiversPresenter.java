/*
 * Reads the contacts of one receiver type from the local contacts database and passes them,
 * sorted, to the view's showContacts. The fragment's flat mode calls loadReceivers and gets the
 * rows back through this view.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.content.Context;

import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.utils.StringUtils;

import java.sql.SQLException;
import java.util.List;

public class SelectReceiversPresenter extends BasePresenter<ContactsView> {
    private Context context;

    public SelectReceiversPresenter(Context context) {
        this.context = context;
    }

    public void loadReceivers(int type) {
        List<ContactsInformation> cacheContacts = null;
        try {
            cacheContacts = ContactsDBHelper.getInstance(context).queryInfromationList(type);
            // A null or empty result, or an SQLException that is only logged, leaves the view
            // untouched, so its list stays as it was.
            if (cacheContacts != null && cacheContacts.size() > 0) {
                StringUtils.sortContacts(cacheContacts);
                view.showContacts(cacheContacts);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
