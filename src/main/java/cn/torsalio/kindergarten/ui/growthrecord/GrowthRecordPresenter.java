/*
 * Sends growth record requests through HealthApi and turns each reply into calls on the attached
 * GrowthListView. loadGrowthList fetches a page of records and hands the items, with the caller's
 * type unchanged, to showGrowth. sendRemark saves one record stamped with the current time and
 * reports success through a string resource. Both count a reply state of 1 as success and
 * otherwise pass the server's message to showError. A network failure shows a fixed request-failed
 * string. The view field inherited from BasePresenter is read when each callback runs, not when
 * the request is sent.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.GrowthList;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.HealthApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

public class GrowthRecordPresenter extends BasePresenter<GrowthListView>{

    public void loadGrowthList(final Context context, long dt, final int type, int size, long studentId, String childName){
        // The empty braces make an anonymous subclass, so GrowthList stays recorded as the
        // parser's generic type argument and can be read back at run time.
        HealthApi.getInstance().loadHealthRecords(context, dt, type, size, studentId, childName, new OkCallback<GrowthList>(new OkJsonParser<GrowthList>(){}){
            @Override
            public void onSuccess(int statusCode, GrowthList bean) {
                handleResult(statusCode, bean);
            }

            @Override
            public void onFailure(Throwable t) {
                if (view != null){
                    // The caller's context is captured here only to resolve the failure string.
                    view.showError(context.getString(R.string.toast_request_fail));
                }
            }

            public void handleResult(int statusCode, GrowthList list){
                // The reply is dropped once the view is detached, as on failure.
                if (view == null) {
                    return;
                }
                // State 1 delivers the records; any other state shows the message the server sent
                // with the reply.
                if (list.getState() == 1){
                    view.showGrowth(list.getItems(), type);
                } else{
                    view.showError(list.getMsg());
                }
            }
        });
    }

    public void sendRemark(final Context context, int recordType, int moodOrSleep, int activities, int meal, int polite, String remark, long studentId){
        // The spinner shown here is hidden in handleResult once a reply arrives.
        view.showLoading(context.getString(R.string.load_ing));
        // The arguments are reordered to match saveHealthRecord: time, recordType, remark,
        // activities, meal, moodOrSleep, polite, studentId. If either signature changes, keep the
        // two in step.
        HealthApi.getInstance().saveHealthRecord(context, System.currentTimeMillis(), recordType, remark, activities, meal, moodOrSleep, polite, studentId, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>(){}){
            @Override
            public void onSuccess(int statusCode, BaseResponse bean) {
                handleResult(statusCode, bean);
            }

            @Override
            public void onFailure(Throwable t) {
                if (view != null) {
                    view.showError(context.getString(R.string.toast_request_fail));
                }
            }

            public void handleResult(int statusCode, BaseResponse response){
                // The reply is dropped once the view is detached, as on failure.
                if (view == null) {
                    return;
                }
                // Hiding the spinner before the branch means an error reply clears it too.
                view.hideLoading();
                if (response.getState() == 1){
                    view.hideLoading();
                    view.showMessageRes(R.string.succeed_send_remark);
                } else{
                    view.showError(response.getMsg());
                }
            }
        });
    }

}
