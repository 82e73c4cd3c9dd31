/*
 * View side of a contacts screen: it receives a list of contacts and, separately, a count to
 * display.
 */
package cn.torsalio.kindergarten.ui.notice;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.ContactsInformation;

import java.util.List;

public interface ContactsView extends BaseView {

	void showContacts(List<ContactsInformation> contactsInformationList);
	void showCount(int count);

}
