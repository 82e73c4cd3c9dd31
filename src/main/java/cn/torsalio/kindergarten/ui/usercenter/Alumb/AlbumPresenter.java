/*
 * Loads the kids album from AccountApi page by page and requests photo deletions, reporting both
 * to an AlbumView. loadAlbum parses the response items with fastjson into AlumbBean records and
 * groups them into one PhotosBean per formatted calendar date. It then sorts the groups newest
 * first and hands them to showPhotos with a cursor for the next page. deletePhoto sends an
 * updateThumb request and reports the outcome through onPhotoDeleted and showError, passing the
 * caller's position and photo id back unchanged.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.AlumbBean;
import cn.torsalio.kindergarten.bean.PhotosBean;
import cn.torsalio.kindergarten.bean.SampleBean;
import cn.torsalio.kindergarten.network.api.AccountApi;
import cn.torsalio.kindergarten.utils.DateUtils;

import com.alibaba.fastjson.JSON;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the kids album list.
 */
public class AlbumPresenter extends BasePresenter<AlbumView>{

    /**
     * Used only for resource strings in deletePhoto's failure callback; both request methods send
     * the context passed to them instead.
     */
    private Context context;

    public AlbumPresenter(Context context) {
        this.context = context;
    }

    /**
     * pullType goes back to the view unchanged so it can decide between replacing and appending.
     * nextCursor is the cursor sent with the request.
     */
    void loadAlbum(Context context, final int pullType, final long nextCursor, int pageSize) {
        AccountApi.getInstance().getSyncList(context, pullType, nextCursor, pageSize, new OkCallback<SampleBean>(new OkJsonParser<SampleBean>() {
        }) {
            @Override
            public void onSuccess(int code, SampleBean response) {
                view.hideLoading();

                // Stays 0 when the page has no items; otherwise it ends as the dt of the last item
                // in server order, which becomes the next page's cursor.
                long cursor = 0;
                List<PhotosBean> photos = new ArrayList<>();
                List<AlumbBean> list = JSON.parseArray(response.getItems(), AlumbBean.class);
                // Keyed by the formatted day string, so items with different dt values on the same
                // day share one group; the group's own dt is that of the first item seen for that
                // day.
                Map<String, PhotosBean> groupedPhotos = new HashMap<>();
                for (AlumbBean bean : list) {
                    String date = DateUtils.formatDate(bean.getDt(), DateUtils.DATE_FORMAT);
                    if (groupedPhotos.containsKey(date)) {
                        PhotosBean photosBean = groupedPhotos.get(date);
                        photosBean.getList().add(bean);
                        groupedPhotos.put(date, photosBean);
                    } else {
                        PhotosBean photosBean = new PhotosBean();
                        photosBean.setDt(bean.getDt());
                        photosBean.getList().add(bean);
                        groupedPhotos.put(date, photosBean);
                    }
                    cursor = bean.getDt();
                }

                // HashMap iteration order is unspecified, so the groups are collected here and
                // sorted afterwards.
                for (Map.Entry<String, PhotosBean> entry : groupedPhotos.entrySet()) {
                    photos.add(entry.getValue());
                }

                Collections.sort(photos, new Comparator() {
                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByDate((PhotosBean) object1, (PhotosBean) object2);
                    }

                    public int compareByDate(PhotosBean photo1, PhotosBean photo2) {
                        // Sorts descending by dt: for groups at 200 and 100, compare(100, 200)
                        // returns 1, which places 100 after 200, so the newest day comes first.
                        return photo1.getDt() < photo2.getDt() ? 1 : (photo1.getDt() == photo2.getDt() ? 0 : -1);
                    }
                });

                view.showPhotos(pullType, photos, cursor);

            }

            @Override
            public void onFailure(Throwable t) {
                if (view != null) {
                    view.hideLoading();
                    view.showError(t.getMessage());
                }
            }
        });
    }

    void deletePhoto(Context context, final int position, final int photoId, int flushType) {

        // An empty path is sent, and flushType goes in as the source type; KidsAlumbActivity
        // passes 2.
        AccountApi.getInstance().updateThumb(context, photoId, "", flushType, new OkCallback<SampleBean>(new OkJsonParser<SampleBean>() {
        }) {

            @Override
            public void onSuccess(int code, SampleBean response) {
                if (response.getResultState() == 1) {
                    // position and photoId come from the enclosing call, so the view learns which
                    // item the request was for.
                    view.onPhotoDeleted(position, photoId);
                    view.showError(response.getMsg());
                } else {
                    view.showError(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                view.showError(AlbumPresenter.this.context.getString(R.string.toast_request_fail));
            }

        });

    }


}
