/*
 * Callbacks HomelandCirclePresenter drives: uploaded images arrive with their 1-based number, and
 * onPublishSuccess follows a state-1 reply.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.Image;

public interface PublishView extends BaseView {
    void onImageUploaded(int index, Image image);

    void onPublishSuccess();

    void publish();
    void onSendError(String errorMsg);
}
