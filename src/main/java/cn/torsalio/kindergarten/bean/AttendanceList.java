/*
 * BaseResponse subclass whose items list holds AttendanceBean summaries. Like the other list
 * responses, items is null until setItems assigns it.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.ArrayList;

/**
 * Description:考勤
 */

public class AttendanceList extends BaseResponse {
    private ArrayList<AttendanceBean> items;

    public ArrayList<AttendanceBean> getItems() {
        return items;
    }

    public void setItems(ArrayList<AttendanceBean> items) {
        this.items = items;
    }
}
