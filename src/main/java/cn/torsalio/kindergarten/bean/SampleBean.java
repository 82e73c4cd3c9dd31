package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

/**
 * A plain reply; items holds a JSON array as text.
 */
public class SampleBean extends BaseResponse {

    private String items;

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }
}
