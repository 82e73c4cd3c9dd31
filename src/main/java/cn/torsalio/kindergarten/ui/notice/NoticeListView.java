package cn.torsalio.kindergarten.ui.notice;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.NoticeBean;
import cn.torsalio.kindergarten.bean.ReceiverInfo;

import java.util.List;

/**
 * View for the notice list: a page with its pull action and unread-dot flag, appended pages, and
 * the receiver list.
 */
public interface NoticeListView extends BaseView {

	void showNotices(List<NoticeBean> noticeBeanList, int action, boolean showUnreadDot);

	void appendNotices(List<NoticeBean> noticeBeanList);
	
	void showReceivers(List<ReceiverInfo> contactsInformations);
}
