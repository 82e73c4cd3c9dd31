/*
 * Runs login for a LoginView: shows a loading prompt, calls AccountApi.login, then hides the
 * prompt and either passes the parsed LoginBean to onLoginSuccess or toasts a message. Each
 * callback checks the inherited view for null first.
 */
package cn.torsalio.kindergarten.ui.usercenter.login;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.LoginBean;
import cn.torsalio.kindergarten.network.api.AccountApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

/**
 * desc: 登陆P层
 * <p>
 * ==============================================
 */

public class LoginPresenter extends BasePresenter<LoginView> {

    public void login(final Context context, String phoneNum, String password) {
        // Each callback below hides this again while the view is attached.
        view.showLoading("正在登陆...");
        // The parser is an anonymous subclass, so its LoginBean type argument is kept in the
        // class's signature.
        AccountApi.getInstance().login(context, phoneNum, password, new OkCallback<LoginBean>(new OkJsonParser<LoginBean>() {
        }) {
            @Override
            public void onSuccess(int code, LoginBean loginbean) {
                handleLoginResult(code, loginbean);
            }

            void handleLoginResult(int resultCode, LoginBean loginbean) {
                if (view != null) {
                    view.hideLoading();
                    // State 1 is success; any other state, e.g. 0, toasts the bean's getMsg()
                    // text.
                    if (loginbean.getState() == 1) {
                        view.onLoginSuccess(loginbean);
                    } else {
                        view.showToast(loginbean.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(context.getString(R.string.toast_request_fail));
                }
            }
        });
    }
}
