/*
 * Success callbacks that ForgetPwdPresenter calls with the parsed response once a code send or
 * password reset returns resultState 1.
 */
package cn.torsalio.kindergarten.ui.usercenter.forgetpwd;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.SampleBean;

public interface ForgetPwdView extends BaseView{
    public void onCodeSent(SampleBean response);
    public void onPasswordReset(SampleBean response);
}
