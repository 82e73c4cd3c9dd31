/*
 * Response type that extends BaseResponse and carries a list of AboutMeBean entries in items,
 * which stays null until setItems runs.
 */
package cn.torsalio.kindergarten.bean;

import cn.torsalio.kindergarten.network.BaseResponse;

import java.util.ArrayList;

/**
 * Description:关于我title
 */

public class AboutMeList extends BaseResponse {
	private ArrayList<AboutMeBean> items;
	
	public ArrayList<AboutMeBean> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<AboutMeBean> items) {
		this.items = items;
	}
}
