/*
 * View contract for login: BaseView's prompts plus onLoginSuccess, called with a LoginBean whose
 * state is 1.
 */
package cn.torsalio.kindergarten.ui.usercenter.login;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.LoginBean;

/**
 * desc: 登陆View层
 * <p>
 * ==============================================
 */

public interface LoginView extends BaseView {
    void onLoginSuccess(LoginBean loginbean);
}
