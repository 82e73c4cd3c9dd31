/*
 * Runs the attendance requests for screens that implement AttendanceView and routes each reply
 * back to that view. Each of the four request methods shows a loading dialog and starts an
 * asynchronous call whose OkCallback parses the expected reply type. The callback then hides the
 * dialog and calls the matching view method or showError. Every callback first checks the
 * inherited view field and returns early when it is null, so a reply that arrives after the screen
 * has detached is dropped. The stored Context supplies the string resources and goes with each API
 * call.
 */
package cn.torsalio.kindergarten.ui.attendance;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.AttendanceList;
import cn.torsalio.kindergarten.bean.AttendanceParentBean;
import cn.torsalio.kindergarten.bean.ClassList;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.AccountApi;
import cn.torsalio.kindergarten.network.api.AttendanceApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class AttendancePresenter extends BasePresenter<AttendanceView> {
    private Context context;
    public AttendancePresenter(Context context) {
        this.context = context;
    }

    /**
     * Loads a class's attendance at the given time. A reply with items goes to onAttendanceLoaded,
     * while null data or an empty list is reported through showError with the no-data text.
     */
    public void loadAttendanceList(String classId, long time) {
        view.showLoading(context.getString(R.string.load_ing));
        // The empty braces make an anonymous subclass of OkJsonParser, which keeps AttendanceList
        // readable as a type argument at runtime; onSuccess then casts the parsed result to that
        // type.
        AttendanceApi.getInstance().selectClass(context, classId, time, new OkCallback(new OkJsonParser<AttendanceList>() {
        }) {
            @Override
            public void onSuccess(int statusCode, Object result) {
                onResult(statusCode, (AttendanceList) result);
            }

            public void onResult(int statusCode, AttendanceList data) {
                // The reply is dropped once the view is detached, as on failure.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (data != null && data.getItems().size() > 0) {
                    view.onAttendanceLoaded(data.getItems());
                } else {
                    view.showError(context.getString(R.string.no_attendance_data));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (view != null) {
                    view.showError(context.getString(R.string.toast_request_fail));
                    view.hideLoading();
                }
            }

        });

    }

    /**
     * Posts a check-in stamped with the current time for the given IC numbers and direction. Only
     * state 1 triggers onDataRefresh, and any other state just closes the dialog without a
     * message.
     */
    public void checkAttendance(String icNumbers, int goOrLeave) {
        view.showLoading(context.getString(R.string.load_ing));
        AttendanceApi.getInstance().checkIn(context, System.currentTimeMillis(), icNumbers, goOrLeave, new OkCallback(new OkJsonParser<BaseResponse>() {
        }) {
            @Override
            public void onSuccess(int statusCode, Object result) {
                onResult(statusCode, (BaseResponse) result);
            }

            public void onResult(int statusCode, BaseResponse data) {
                // The reply is dropped once the view is detached, as on failure.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (data.getState() == 1) {
                   view.onDataRefresh();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (view != null) {
                    view.showError(context.getString(R.string.toast_request_fail));
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Fetches the parent view of one day's attendance. State 1 hands the whole bean to
     * onParentLoaded, and any other state shows the server's msg, which AttendanceParentActivity
     * turns into its tips-only layout.
     */
    public void loadParentAttendance(long time) {
        view.showLoading(context.getString(R.string.load_ing));
        AttendanceApi.getInstance().loadClassList(context, time, new OkCallback(new OkJsonParser<AttendanceParentBean>() {
        }) {
            @Override
            public void onSuccess(int statusCode, Object result) {
                onResult(statusCode, (AttendanceParentBean) result);
            }

            public void onResult(int statusCode, AttendanceParentBean data) {
                // The reply is dropped once the view is detached, as on failure.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                if (data.getState() == 1) {
                    view.onParentLoaded(data);
                }else{
                    view.showError(data.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (view != null) {
                    view.showError("请求数据失败");
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Reports a failed request from outside the callbacks: it closes the dialog first, then shows
     * the fixed failure text. It calls view directly, so a view must be attached.
     */
    public void showRequestError() {
        view.hideLoading();
        view.showError("请求数据失败");
    }

    /**
     * Fetches the user's classes through the user-info call, parsed as ClassList. State 1 passes
     * the items to onClassesLoaded; otherwise the server's message is shown.
     */
    public void loadClassList() {
        view.showLoading(context.getString(R.string.load_ing));
        AccountApi.getInstance().getUserInfo(context, new OkCallback(new OkJsonParser<ClassList>(){}){


            @Override
            public void onSuccess(int statusCode, Object result) {
                onResult(statusCode, (ClassList) result);
            }

            public void onResult(int statusCode, ClassList data){
                // The reply is dropped once the view is detached, as on failure.
                if (view == null) {
                    return;
                }
                // Closing the dialog before dispatching means the view's handler runs with the
                // dialog already gone, which matters when it shows its own toast or dialog.
                view.hideLoading();
                if(data.getState() == 1){
                    view.onClassesLoaded(data.getItems());
                }else{
                    view.showError(data.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (view != null) {
                    view.hideLoading();
                    view.showError(context.getString(R.string.toast_request_fail));
                }
            }
        });
    }
}
