/*
 * Sends verification codes and password resets through AccountApi and reports each outcome to the
 * attached ForgetPwdView. Both requests follow one pattern: onStart shows a loading message, and
 * onSuccess hides it and calls the view's success callback only when resultState is 1, otherwise
 * showing the response's msg. onFailure only hides the loading indicator.
 */
package cn.torsalio.kindergarten.ui.usercenter.forgetpwd;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.SampleBean;
import cn.torsalio.kindergarten.network.api.AccountApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class ForgetPwdPresenter extends BasePresenter<ForgetPwdView>{

    /**
     * The mobile number goes to the API unchanged; the parsed response reaches onCodeSent on
     * success.
     */
    public void sendVerifyCode(Context context, String mobile){
        AccountApi.getInstance().sendVerifyCode(context, mobile, new OkCallback<SampleBean>(new OkJsonParser<SampleBean>(){}) {
            @Override
            public void onSuccess(int code, SampleBean sampleBean) {
                handleResult(code,sampleBean);
            }

            @Override
            public void onStart() {
                super.onStart();
                view.showLoading("正在发送...");
            }

            public void handleResult(int code, SampleBean sampleBean) {
                view.hideLoading();
                // Only resultState 1 reaches onCodeSent; any other value shows the response's msg
                // instead.
                if(sampleBean.getResultState() == 1){
                    view.onCodeSent(sampleBean);
                }else{
                    view.showMessage(sampleBean.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed request only hides the loading indicator and shows no message.
                view.hideLoading();
            }
        });
    }

    /**
     * The mobile number, code, new password and user type are all passed through unchanged to
     * AccountApi.
     */
    public void resetPassword(Context context, String mobile, String verifyCode, String password, int userType){
        AccountApi.getInstance().resetPassword(context, mobile, verifyCode, password, userType, new OkCallback<SampleBean>(new OkJsonParser<SampleBean>(){}) {
            @Override
            public void onSuccess(int code, SampleBean sampleBean) {
                handleResult(code, sampleBean);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading text comes from a string resource through the application context.
                view.showLoading(ZjmApplication.getContext().getString(R.string.load_ing));
            }

            public void handleResult(int code, SampleBean sampleBean){
                view.hideLoading();
                // Only resultState 1 reaches onPasswordReset; any other value shows the response's
                // msg.
                if(sampleBean.getResultState() == 1){
                    view.onPasswordReset(sampleBean);
                }else{
                    view.showMessage(sampleBean.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.hideLoading();
            }
        });
    }
}
