/*
 * BaseResponse subclass that pairs an icNumber string with a list of AttendanceParent entries.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.ArrayList;

public class AttendanceParentBean extends BaseResponse{

    /**
     * Both fields are public, so code can bypass the getters and setters and replace them
     * directly.
     */
    public String icNumber;
    public ArrayList<AttendanceParent> items;


    public String getIcNumber() {
        return icNumber;
    }

    public void setIcNumber(String icNumber) {
        this.icNumber = icNumber;
    }

    public ArrayList<AttendanceParent> getItems() {
        return items;
    }

    public void setItems(ArrayList<AttendanceParent> items) {
        this.items = items;
    }

}
