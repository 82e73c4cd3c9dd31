/*
 * Sends a password change through AccountApi and reports the outcome to a BaseView. onStart shows
 * a loading prompt, a failure only hides it, and a reply shows the server message and then hides
 * it. When the result state is 1, it also sends a DO_LOGOUT_ACTION broadcast through the caller's
 * context.
 */
package cn.torsalio.kindergarten.ui.usercenter.modifypwd;

import android.content.Context;
import android.content.Intent;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.AccountApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

/**
 * desc: 修改密码P
 * <p/>
 * 参数说明: 原始密码 新密码
 * <p/>
 * ==============================================
 */

public class ModifyPwdPresenter extends BasePresenter<BaseView> {

    /**
     * The view may have left before the response arrives; the callbacks use it only when it is
     * still attached.
     */
    public void changePassword(final Context context, String phoneNum, String newPassword,
                               String oldPassword, String roleType) {
        // The new password comes before the old one in this argument list.
        AccountApi.getInstance().changePassword(context, phoneNum, newPassword, oldPassword,
                roleType, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
                }) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Reads the prompt text through the application context rather than the
                        // caller's.
                        view.showLoading(ZjmApplication.getContext().getString(R.string.load_ing));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // A failed request hides the prompt but shows no message.
                        if (view != null) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(int code, BaseResponse result) {
                        handleChangeResult(code, result);
                    }

                    void handleChangeResult(int code, BaseResponse result) {
                        // 数据请求完毕返回
                        if (view != null) {
                            // The message is shown whatever the state, so both success and
                            // rejection reach the user as a toast.
                            view.showToast(result.getMsg());
                            view.hideLoading();
                        }
                        // Runs even when the view has detached, since it relies only on the
                        // captured context; state 1 is taken as success.
                        if (result.getResultState() == 1) {
                            Intent intent = new Intent();
                            intent.setAction("DO_LOGOUT_ACTION");
                            context.sendBroadcast(intent);
                        }
                    }
                });
    }
}
