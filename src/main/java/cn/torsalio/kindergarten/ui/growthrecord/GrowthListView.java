/*
 * Declares the callbacks that deliver loaded growth records, with their type, and resource-based
 * messages to a view.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.GrowthBean;

import java.util.List;

public interface GrowthListView extends BaseView{

    void showGrowth(List<GrowthBean> datas, int type);

    void showMessageRes(int res);
}
