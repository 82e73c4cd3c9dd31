/*
 * Callbacks the settings presenter uses to drive the logout flow.
 */
package cn.torsalio.kindergarten.ui.usercenter.setting;

import cn.torsalio.kindergarten.base.mvp.BaseView;

public interface SettingView extends BaseView {

    void onLogoutSuccess();
    void showLogoutLoading(String message);
}
