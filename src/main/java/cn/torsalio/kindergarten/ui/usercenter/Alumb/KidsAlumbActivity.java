/*
 * Lists the kids album as day groups in a pull-to-refresh recycler, loading pages of 30 items from
 * AlbumPresenter with a cursor. A refresh resets the cursor and replaces the list, while load-more
 * appends and is turned off when a page comes back empty. Each group row gets an AlumbGroupHolder,
 * which asks for deletions through a Handler message. Any deletion, or an OK result from a started
 * screen, reloads the list from the start.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListMvpActivity;
import cn.torsalio.kindergarten.bean.PhotosBean;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class KidsAlumbActivity extends BaseListMvpActivity<PhotosBean, AlbumView, AlbumPresenter> implements AlbumView {

    /**
     * dt of the last item of the previous page; 0 asks for the first page.
     */
    long nextCursor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kids_alumb);
    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.alumb_pullRecycler);
    }

    @Override
    public AlbumPresenter createPresenter() {
        return new AlbumPresenter(mContext);
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        title.setText("宝宝相册");
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        pullRecycler.refresh();
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_alumb, parent, false);
        // The holder gets the same dataList reference, which showPhotos clears and refills in
        // place rather than replacing.
        return new AlumbGroupHolder(mContext, view,handler,dataList);
    }

    /**
     * Created on the thread that builds the activity, so delete requests from holders run there;
     * arg1 is the position and arg2 the photo id, sent with flush type 2.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            presenter.deletePhoto(mContext, msg.arg1,msg.arg2, 2);
        }
    };

    @Override
    public void loadData(int pullType) {
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        if(pullType == 1){
            nextCursor = 0;
        }
        presenter.loadAlbum(mContext,pullType,nextCursor, 30);
    }

    @Override
    public void showPhotos(int pullType, List<PhotosBean> photos, long cursor) {
        if(pullType == 1){
            dataList.clear();
        }
        if (photos.size() > 0) {
            dataList.addAll(photos);
            pullRecycler.enableLoadMore(true);
        } else {    // 无新数据
            pullRecycler.enableLoadMore(false);
        }

        adapter.notifyDataSetChanged();
        // An empty page sets the cursor back to 0, AlbumPresenter's default.
        nextCursor = cursor;
        pullRecycler.onRefreshCompleted();
    }

    @Override
    public void onPhotoDeleted(int position, int photoId) {
        // Reloads from the first page instead of removing the single row.
        pullRecycler.refresh();
    }

    @Override
    public void showLoading(String text) {
        showDialog(getResources().getString(R.string.load_ing));
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showError(String errorMsg) {
        // Ends the pull animation so a failed load does not leave the list stuck refreshing.
        pullRecycler.onRefreshCompleted();
        ToastUtils.showToast(mContext, errorMsg);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            pullRecycler.refresh();
        }
    }
}
