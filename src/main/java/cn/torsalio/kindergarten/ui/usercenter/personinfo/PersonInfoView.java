/*
 * Screen contract through which the presenter hands loaded teacher subjects and student
 * relationship data to the profile screen.
 */
package cn.torsalio.kindergarten.ui.usercenter.personinfo;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.RelationShipBean;
import cn.torsalio.kindergarten.bean.SubjectListBean;

public interface PersonInfoView extends BaseView {

    void showSubjects(SubjectListBean bean);

    void showRelationships(RelationShipBean bean);
}
