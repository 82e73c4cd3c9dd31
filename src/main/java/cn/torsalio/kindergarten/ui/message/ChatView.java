package cn.torsalio.kindergarten.ui.message;

import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;

/**
 * The chat screen as ChatPresenter sees it: after an upload the message is sent on, or marked
 * failed.
 */
public interface ChatView {

    void showLoading(String message);

    void hideLoading();

    void showToast(String message);

    /** The picture or voice file is uploaded: send the message. */
    void onSendRequested(SendGroupsMsgBean sendGroupsMsgBean);

    void onSendFailed(SendGroupsMsgBean sendGroupsMsgBean);
}
