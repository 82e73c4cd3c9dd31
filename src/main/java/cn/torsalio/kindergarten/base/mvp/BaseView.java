package cn.torsalio.kindergarten.base.mvp;

/**
 * A view only needs to show error or plain message text and hide its loading indicator.
 */
public interface BaseView {

    void showError(String message);
    void showMessage(String message);
    void hideLoading();
}
