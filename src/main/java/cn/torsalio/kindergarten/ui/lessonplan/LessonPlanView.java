/*
 * Callbacks through which the presenter delivers list pages, comment success and the offline state
 * to the screen.
 */
package cn.torsalio.kindergarten.ui.lessonplan;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.LessonBean;

import java.util.List;

public interface LessonPlanView extends BaseView {
    void showLessonPlans(List<LessonBean> articleList,int loadType);
    void onCommentSent();
    void showNoNetwork();
    void dismissLoading();
}
