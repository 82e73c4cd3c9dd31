/*
 * Groups AlumbBean items under one dt value. The list starts as an empty ArrayList, so adding
 * needs no null check unless setList is given null.
 */
package cn.torsalio.kindergarten.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:相册按天分组
 */
public class PhotosBean {

    private long dt;
    private List<AlumbBean> list = new ArrayList<>();

    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public List<AlumbBean> getList() {
        return list;
    }

    public void setList(List<AlumbBean> list) {
        this.list = list;
    }
}
