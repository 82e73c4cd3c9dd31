/*
 * BaseResponse subclass that carries a List of CookBookBean entries in items, which is null until
 * it is set.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.List;

public class CookBookList extends BaseResponse {

    private List<CookBookBean> items;

    public List<CookBookBean> getItems() {
        return items;
    }

    public void setItems(List<CookBookBean> items) {
        this.items = items;
    }
}
