/*
 * Presenter for the settings screen whose only job is logout: it sends a request through
 * AccountApi, shows a loading dialog when the request starts, and on response hides it and reports
 * success or the server message to the view. A response whose state is 1 counts as a successful
 * logout, and any network failure shows a fixed retry message.
 */
package cn.torsalio.kindergarten.ui.usercenter.setting;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.AccountApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class SettingPresenter extends BasePresenter<SettingView> {
    /**
     * Nothing is set up when the view attaches.
     */
    public void onAttach() {}

    public void logout(final Context context) {
        AccountApi.getInstance().getFamilyInfo(context, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {}) {
            @Override
            public void onSuccess(int statusCode, BaseResponse baseResponse) {
                handleResult(statusCode, baseResponse);
            }

            @Override
            public void onStart() {
                super.onStart();
                view.showLogoutLoading(ZjmApplication.getContext().getString(R.string.load_ing));
            }

            public void handleResult(int statusCode, BaseResponse baseResponse) {
                // As on failure, the view is used only when present.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                // State 1 is the only value treated as success; any other state shows the server's
                // message and leaves the user logged in.
                if (baseResponse.getState() == 1) {
                    view.onLogoutSuccess();
                } else {
                    view.showToast(baseResponse.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast("\u9000\u51fa\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            }
        });
    }
}
