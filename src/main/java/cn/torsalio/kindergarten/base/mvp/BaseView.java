package cn.torsalio.kindergarten.base.mvp;

/**
 * A view shows error or plain message text, toasts, and shows and hides its loading indicator.
 */
public interface BaseView {

    void showError(String message);
    void showMessage(String message);
    void hideLoading();
    void showLoading(String message);
    void showToast(String message);
}
