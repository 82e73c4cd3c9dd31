package cn.torsalio.kindergarten.ui.homelandcircle;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.HomelandCircleBean;

import java.util.List;

/**
 * View contract for the homeland circle list: pages of circles with the pull type that asked for
 * them, a single added circle, messages and the end of loading.
 */
public interface HomelandCircleView extends BaseView {
    void showCircles(List<HomelandCircleBean> items, int pullType);

    void addCircle(HomelandCircleBean homelandCircle);

    void showMessage(String msg);

    void onLoadFinished();
}
