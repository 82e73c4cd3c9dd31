/*
 * BaseResponse subclass whose items list carries GrowthBean records. The list is null until
 * setItems runs.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.List;

public class GrowthList extends BaseResponse {

    private List<GrowthBean> items;

    public List<GrowthBean> getItems() {
        return items;
    }

    public void setItems(List<GrowthBean> items) {
        this.items = items;
    }

}
