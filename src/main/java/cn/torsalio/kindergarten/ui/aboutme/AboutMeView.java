/*
 * Callbacks that a 与我相关 list screen receives from AboutMePresenter: one list callback per feed,
 * each carrying the page it answers, plus an error callback.
 */
package cn.torsalio.kindergarten.ui.aboutme;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.AboutMeBean;

import java.util.List;

public interface AboutMeView extends BaseView {
    void onItemLoaded(AboutMeBean item);
    void onCircleListLoaded(List<AboutMeBean> items, int page);
    void onRecipeListLoaded(List<AboutMeBean> items, int page);
    void onCourseListLoaded(List<AboutMeBean> items, int page);
    void onLoadError(String error);
}
