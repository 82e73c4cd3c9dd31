/*
 * Contract for a view that lists classes: showClasses receives the loaded ClassBean list and
 * onSendError receives an error message.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.ClassBean;

import java.util.ArrayList;

public interface ClassListView extends BaseView {
    void showClasses(ArrayList<ClassBean> classes);
    void onSendError(String errorMsg);
}
