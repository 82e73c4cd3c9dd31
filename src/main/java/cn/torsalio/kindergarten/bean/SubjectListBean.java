/*
 * BaseResponse subclass that pairs a long dt with a List of SubjectBean entries. dt defaults to 0
 * and items to null.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.List;

/**
 * 公告
 * @filename SubjectListBean
 */
public class SubjectListBean extends BaseResponse {
	private long dt;

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	private List<SubjectBean> items;

	public List<SubjectBean> getItems() {
		return items;
	}

	public void setItems(List<SubjectBean> list) {
		this.items = list;
	}
}
