/*
 * Callbacks through which the attendance presenter hands results to a screen. The activities here
 * implement all four and leave those they do not use empty.
 */
package cn.torsalio.kindergarten.ui.attendance;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.AttendanceBean;
import cn.torsalio.kindergarten.bean.AttendanceParentBean;
import cn.torsalio.kindergarten.bean.ClassBean;

import java.util.ArrayList;

public interface AttendanceView extends BaseView{
    /**
     * 加载家长考勤数据
     */
    void onParentLoaded(AttendanceParentBean bean);

    /**
     * 加载老师考勤列表
     */
    void onAttendanceLoaded(ArrayList<AttendanceBean> beans);
    /**
     * 加载班级列表
     */
    void onClassesLoaded(ArrayList<ClassBean> list);
    /**
     * 刷新数据
     */
    void onDataRefresh();
}
