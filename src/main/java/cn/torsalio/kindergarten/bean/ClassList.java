package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;
import java.util.ArrayList;

/**
 * A list of classes (the teacher's classes; with their students for the growth records).
 */
public class ClassList extends BaseResponse {

    private ArrayList<ClassBean> items;

    public ArrayList<ClassBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<ClassBean> items) {
        this.items = items;
    }
}
