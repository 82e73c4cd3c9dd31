/*
 * Loads the class list for an attached ClassListView through HealthApi.loadHealthDetail. It shows
 * a loading state first and then passes either the classes or a message to the view. The view
 * field belongs to BasePresenter, and the callbacks check it for null before touching it.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.ClassList;
import cn.torsalio.kindergarten.network.api.HealthApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class GrowthClassPresenter extends BasePresenter<ClassListView>{

    private Context context;
    public GrowthClassPresenter(Context context) {
        this.context = context;
    }

    public void loadClasses() {
        // Both the server-reply path and the failure path hide this loading state.
        view.showLoading(context.getString(R.string.load_ing));
        HealthApi.getInstance()
                .loadHealthDetail(context,
                        new OkCallback<ClassList>(new OkJsonParser<ClassList>(){}){
                            public void handleResult(int statusCode, ClassList list) {
                                // The reply is dropped once the view is detached.
                                if (view == null) {
                                    return;
                                }
                                view.hideLoading();
                                // State 1 marks a good reply and its items go to the view; any
                                // other state shows the message text that came back from the
                                // server.
                                if(list.getState() == 1) {
                                    view.showClasses(list.getItems());
                                }else{
                                    view.showMessage(list.getMsg());
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode, ClassList list) {
                                handleResult(statusCode, list);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // On a network failure a detached view is skipped in the same way,
                                // and an attached one gets the generic request-failed string
                                // rather than server text.
                                if (view != null) {
                                    view.hideLoading();
                                    view.showMessage(context.getString(R.string.toast_request_fail));
                                }
                            }
                        }
                );
    }


}
