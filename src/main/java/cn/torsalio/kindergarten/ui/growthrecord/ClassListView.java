/*
 * Declares the single callback a presenter uses to hand a view the loaded classes.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.ClassBean;

import java.util.List;

public interface ClassListView extends BaseView{
    void showClasses(List<ClassBean> classes);
}
