/*
 * BaseResponse subclass whose items list holds NoticeBean entries. The list is null until setItems
 * runs.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.List;

/**
 * Description:消息列表
 */
public class NoticeList extends BaseResponse {
    /** 消息列表 */
    private List<NoticeBean> items;

    /**
     * 获取消息列表
     * @return 返回消息列表对象
     */
    public List<NoticeBean> getItems() {
        return items;
    }

    /**
     * 设置消息列表
     * @param list 消息列表对象
     */
    public void setItems(List<NoticeBean> list) {
        this.items = list;
    }
}
