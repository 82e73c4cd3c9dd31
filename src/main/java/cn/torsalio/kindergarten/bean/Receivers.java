/*
 * BaseResponse subclass that carries an ArrayList of ReceiverInfo entries in items, which is null
 * until it is set.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.ArrayList;

public class Receivers extends BaseResponse {

    private ArrayList<ReceiverInfo> items;


    public ArrayList<ReceiverInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<ReceiverInfo> items) {
        this.items = items;
    }

}
