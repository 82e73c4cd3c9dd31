/*
 * BaseResponse subclass that carries a List of HomelandCircleBean entries in items, null until it
 * is assigned.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.List;

public class HomelandCircleList extends BaseResponse {

    private List<HomelandCircleBean> items;

    public List<HomelandCircleBean> getItems() {
        return items;
    }

    public void setItems(List<HomelandCircleBean> items) {
        this.items = items;
    }
}
