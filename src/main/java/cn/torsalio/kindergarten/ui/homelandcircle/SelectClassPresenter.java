/*
 * Loads the class list for the class picker and reports back through ClassListView. loadClasses
 * shows a loading message and requests through AccountApi.getUserInfo, with the reply parsed as
 * ClassList. It hides the loading on both success and failure.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.ClassList;
import cn.torsalio.kindergarten.network.api.AccountApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class SelectClassPresenter extends BasePresenter<ClassListView> {

    private Context context;

    public SelectClassPresenter(Context context) {
        this.context = context;
    }

    public void loadClasses() {
        view.showLoading(context.getString(R.string.load_ing));
        AccountApi.getInstance().getUserInfo(context, new OkCallback<ClassList>(new OkJsonParser<ClassList>() {}) {
            @Override
            public void onSuccess(int statusCode, ClassList data) {
                handleClasses(statusCode, data);
            }

            public void handleClasses(int statusCode,ClassList data) {
                view.hideLoading();
                // State 1 means success, and the items go to showClasses; any other state passes
                // the server's message to onSendError.
                if (data.getState() == 1) {
                     view.showClasses(data.getItems());
                } else {
                    view.onSendError(data.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.hideLoading();
                view.onSendError(context.getString(R.string.toast_request_fail));
            }
        });
    }
}
