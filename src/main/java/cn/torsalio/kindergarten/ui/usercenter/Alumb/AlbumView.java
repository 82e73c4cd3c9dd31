/*
 * Callbacks from AlbumPresenter: a loaded page of day groups with its next cursor, and a finished
 * deletion.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.bean.PhotosBean;

import java.util.List;

public interface AlbumView extends BaseView {

    void showPhotos(int pullType, List<PhotosBean> photos, long nextCursor);

    void onPhotoDeleted(int position, int photoId);
}
