/*
 * Sends lesson requests through ArticleApi and reports the results to the attached LessonPlanView.
 * Each method builds an OkCallback around a JSON parser for the expected response type. Each
 * handleResponse treats state 1 as success; any other state shows the server's msg. The load,
 * like, comment and delete methods report network failures with the toast_request_fail string. The
 * like and comment requests show a loading dialog in onStart, and their handlers close it before
 * showing a result.
 */
package cn.torsalio.kindergarten.ui.lessonplan;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.LessonBean;
import cn.torsalio.kindergarten.bean.LessonPlanBean;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.ArticleApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class LessonPlanPresenter extends BasePresenter<LessonPlanView> {
    private Context context;

    public LessonPlanPresenter(Context context) {
        this.context = context;
    }

    /**
     * loadType is passed to the server and then echoed back to showLessonPlans, which uses it to
     * decide whether the page replaces or extends the list.
     */
    public void loadLessonPlans(long lastDt, final int loadType, int loadNum, int fromPage) {
        // The empty braces create an anonymous parser subclass, so its LessonPlanBean type
        // argument stays readable at runtime through the generic superclass.
        ArticleApi.getInstance().loadArticles(context, lastDt, loadType, loadNum, fromPage, new OkCallback(new OkJsonParser<LessonPlanBean>() {
        }) {
            @Override
            public void onSuccess(int code, Object response) {
                handleResponse(code, (LessonPlanBean) response);
            }

            public void handleResponse(int code, LessonPlanBean response) {
                if (response.getState() == 1) {
                    view.showLessonPlans(response.getItems(), loadType);
                } else {
                    view.showMessage(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the view gets a toast and then the offline state, which hides the
                // list until a later successful reply shows it again.
                if (view != null) {
                    view.showMessage(context.getString(R.string.toast_request_fail));
                    view.showNoNetwork();
                }
            }
        });
    }

    /**
     * like is echoed only to pick the success text: 1 gives the liked message, and any other value
     * gives the unliked message.
     */
    public void likeLesson(long targetId, final int like, int fromPage) {
        ArticleApi.getInstance().likeArticle(context, targetId, like, fromPage, new OkCallback(new OkJsonParser<BaseResponse>() {
        }) {
            @Override
            public void onSuccess(int code, Object response) {
                handleResponse(code, (BaseResponse) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                view.showLoading(context.getString(R.string.load_ing));
            }

            public void handleResponse(int code, BaseResponse response) {
                // The dialog opened in onStart is closed before the outcome is shown, on success
                // and on a non-1 state alike.
                view.dismissLoading();
                if (response.getState() == 1) {
                    if (like == 1) {
                        view.showMessage("点赞成功");
                    } else {
                        view.showMessage("取消点赞成功");
                    }
                } else {
                    view.showMessage(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.dismissLoading();
                view.showMessage(context.getString(R.string.toast_request_fail));
            }
        });
    }

    public void commentLesson(long articleId, final String comment, final int fromPage) {
        ArticleApi.getInstance().commentArticle(context, articleId, comment, fromPage, new OkCallback(new OkJsonParser<BaseResponse>() {
        }) {
            @Override
            public void onSuccess(int code, Object response) {
                handleResponse(code, (BaseResponse) response);
            }

            @Override
            public void onStart() {
                super.onStart();
                view.showLoading(context.getString(R.string.load_ing));
            }

            // On success onCommentSent runs after the toast, so the view can reset its comment
            // input.
            public void handleResponse(int code, BaseResponse response) {
                view.dismissLoading();
                if (response.getState() == 1) {
                    view.showMessage("评论成功");
                    view.onCommentSent();
                } else {
                    view.showMessage(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.dismissLoading();
                view.showMessage(context.getString(R.string.toast_request_fail));
            }
        });
    }

    public void deleteLesson(long articleId, final int fromPage) {
        ArticleApi.getInstance().deleteArticle(context, articleId, fromPage, new OkCallback(new OkJsonParser<BaseResponse>() {
        }) {
            @Override
            public void onSuccess(int code, Object response) {
                handleResponse(code, (BaseResponse) response);
            }

            public void handleResponse(int code, BaseResponse response) {
                // A non-1 state shows only the server's msg.
                if (response.getState() == 1) {
                    view.dismissLoading();
                    view.showMessage("删除话题成功");
                } else {
                    view.showMessage(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                view.dismissLoading();
                view.showMessage(context.getString(R.string.toast_request_fail));
            }
        });
    }

    public void loadLessonDetail(long articleId, int fromPage) {
        ArticleApi.getInstance().removeArticle(context, articleId, fromPage, new OkCallback(new OkJsonParser<LessonBean>() {
        }) {
            @Override
            public void onSuccess(int code, Object response) {
                handleResponse(code, (LessonBean) response);
            }

            public void handleResponse(int code, LessonBean response) {

            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

}
