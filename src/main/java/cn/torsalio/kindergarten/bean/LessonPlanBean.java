/*
 * BaseResponse subclass that carries the lesson entries as a List of LessonBean, which is null
 * until setItems runs.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.List;

/**
 * 课时信息
 * @filename LessonPlanBean
 */
public class LessonPlanBean extends BaseResponse {
    private List<LessonBean> items;

    public List<LessonBean> getItems() {
        return items;
    }
    public void setItems(List<LessonBean> list) {
        this.items = list;
    }

}
