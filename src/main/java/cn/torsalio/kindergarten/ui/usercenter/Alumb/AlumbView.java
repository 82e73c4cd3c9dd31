/*
 * Screen contract for the album, adding a plain message display.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import cn.torsalio.kindergarten.base.mvp.BaseView;

public interface AlumbView extends BaseView{

    void showMessage(String msg);
}
