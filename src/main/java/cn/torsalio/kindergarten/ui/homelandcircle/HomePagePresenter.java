/*
 * Sends the homeland circle's network requests and turns each reply into calls on the attached
 * HomelandCircleView. Each public method passes a request to MomentApi or ArticleApi with an
 * anonymous OkCallback. The OkJsonParser subclass in each callback fixes the reply type, and
 * onSuccess forwards to a local handler. A reply state of 1 counts as success; any other state
 * shows the server's msg as a toast. The view comes from BasePresenter and is read inside the
 * callbacks, so it must be attached before a request is sent.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.ArticleApi;
import cn.torsalio.kindergarten.network.api.MomentApi;
import cn.torsalio.kindergarten.bean.HomelandCircleBean;
import cn.torsalio.kindergarten.bean.HomelandCircleList;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.util.List;

/**
 * Presenter for the homeland circle: list, like, comment, delete and detail requests.
 */
public class HomePagePresenter extends BasePresenter<HomelandCircleView> {

    /**
     * Used to read the loading and failure strings, and passed to every Api call.
     */
    private Context context;

    public HomePagePresenter(Context context) {
        this.context = context;
    }


    /**
     * Shows the loading dialog before the request starts. pullType is final so the success handler
     * can pass it to showCircles and the view knows whether the items refresh or extend the list.
     */
    public void loadCircleList(long dt, final int pullType, int size) {
        view.showLoading(context.getString(R.string.load_ing));
        MomentApi.getInstance().loadMoments(context, dt, pullType, size, new OkCallback<HomelandCircleList>(new OkJsonParser<HomelandCircleList>() {
        }) {

            @Override
            public void onSuccess(int code, HomelandCircleList response) {
                handleSuccess(code, response);

            }

            @Override
            public void onFailure(Throwable e) {
                // This failure path also calls onLoadFinished; the success path does not.
                if (view != null) {
                    view.hideLoading();
                    view.showToast(context.getString(R.string.toast_request_fail));
                    view.onLoadFinished();
                }
            }

            // On state 1 the reply's items and the pullType captured from the call go to
            // showCircles. The loading dialog is hidden first in both branches.
            public void handleSuccess(int code, HomelandCircleList response) {
                if (view != null) {
                    view.hideLoading();
                    if (response.getState() == 1) {
                        List<HomelandCircleBean> circles = response.getItems();
                        view.showCircles(circles, pullType);
                    } else {
                        view.showToast(response.getMsg());
                    }
                }
            }
        });
    }


    /**
     * Sends a like or unlike for moment id. The loading dialog opens from onStart, when the
     * callback starts, not before the call. action is final so the reply handler can pick its
     * toast: 1 gives the like confirmation and any other value gives the unlike one.
     */
    public void toggleLike(long id, final int action) {
        MomentApi.getInstance().likeMoment(context, id, action, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
        }) {

            @Override
            public void onSuccess(int code, BaseResponse response) {
                handleResponse(code, response);
            }

            @Override
            public void onFailure(Throwable e) {
                view.hideLoading();
                view.showToast(context.getString(R.string.toast_request_fail));
            }

            @Override
            public void onStart() {
                super.onStart();
                view.showLoading(context.getString(R.string.load_ing));

            }

            public void handleResponse(int code, BaseResponse response) {
                if (response.getState() == 1) {
                    view.hideLoading();
                    if (action == 1) {
                        view.showToast("点赞成功");

                    } else {
                        view.showToast("取消点赞成功");
                    }

                } else {
                    view.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Posts content for moment id. On state 1 the same content goes back through showMessage, so
     * the view can append it without reloading. The detail screen passes URL-encoded text here.
     */
    public void postComment(long id, final String content, final int fromPage) {
        ArticleApi.getInstance().commentArticle(context, id, content, fromPage, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
        }) {

            @Override
            public void onSuccess(int code, BaseResponse response) {
                handleResponse(code, response);
            }

            @Override
            public void onFailure(Throwable e) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(context.getString(R.string.toast_request_fail));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                view.showLoading(context.getString(R.string.load_ing));

            }

            public void handleResponse(int code, BaseResponse response) {
                // The detail screen may have been left before the reply comes.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (response.getState() == 1) {
                    view.showToast("评论成功");
                    view.showMessage(content);
                } else {
                    view.showToast(response.getMsg());
                }
            }
        });

    }

    /**
     * Deletes moment id and reports the result only as a toast. No view data is changed here.
     */
    public void deleteTopic(long id) {
        MomentApi.getInstance().deleteMoment(context, id, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
        }) {

            @Override
            public void onSuccess(int code, BaseResponse response) {
                handleResponse(code, response);
            }

            @Override
            public void onFailure(Throwable e) {
                view.hideLoading();
                view.showToast(context.getString(R.string.toast_request_fail));
            }

            public void handleResponse(int code, BaseResponse response) {
                if (response.getState() == 1) {
                    view.hideLoading();
                    view.showToast("删除话题成功");
                } else {
                    view.showToast(response.getMsg());
                }
            }
        });
    }


    /**
     * Loads one moment for the detail screen. The reply is parsed straight into a
     * HomelandCircleBean and no state field is checked. A null bean only hides the dialog;
     * otherwise addCircle fills the screen.
     */
    public void loadDetail(int momentId, int fromPage) {
        view.showLoading(context.getString(R.string.load_ing));
        MomentApi.getInstance().loadMomentDetail(context, momentId, fromPage, new OkCallback<HomelandCircleBean>(new OkJsonParser<HomelandCircleBean>() {
        }) {
            @Override
            public void onSuccess(int code, HomelandCircleBean response) {
                handleDetail(code, response);
            }

            @Override
            public void onFailure(Throwable e) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(context.getString(R.string.toast_request_fail));
                }
            }

            // Both branches hide the dialog first, so a null reply leaves the screen empty without
            // an error toast.
            public void handleDetail(int code, HomelandCircleBean response) {
                if (view != null) {
                    view.hideLoading();
                    if (response != null) {
                        view.addCircle(response);
                    }
                }
            }
        });
    }

}
