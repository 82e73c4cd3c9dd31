/*
 * Shows the people who received a sent notice as a four-column grid of round avatars with names,
 * loaded page by page from the presenter. The notice id and receiver count arrive in the intent
 * bundle that NoticeDetailActivity builds. The count goes into the title and the id into every
 * page request. loadData picks the page and asks NoticePresenter for receivers; they come back
 * through showReceivers and are appended to the shared dataList that the view holders read by
 * position. The notice-list callbacks of NoticeListView are left empty here.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.NoticeBean;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.LayoutManagerBase;
import cn.torsalio.kindergarten.widget.recycle.layoutmanager.MyGridLayoutManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息回执
 */
public class MsgReceiversActivity extends BaseListMvpActivity implements NoticeListView {

    @Override
    public BasePresenter createPresenter() {
        // The presenter is created through createNoticePresenter, and loadData casts it back to
        // NoticePresenter.
        return createNoticePresenter();
    }

    private int receiversCount;
    private String noticeId;
    private int page;
    /**
     * Number of receivers requested per page.
     */
    private static final int PAGE_SIZE = 20;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_receivers);
    }

    public NoticePresenter createNoticePresenter() {
        return new NoticePresenter(mContext);
    }

    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // These keys match the ones NoticeDetailActivity.onClick puts in the bundle.
        receiversCount = bundle.getInt("receivers_count");
        noticeId = bundle.getString("noticeId");

    }

    @Override
    protected void findWidgets() {
        super.findWidgets();

    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // Fills the title from the receiver count passed in, then requests the first page through
        // a pull refresh.
        title.setText(String.format(getString(R.string.receiver_title),receiversCount));
        pullRecycler.refresh();
    }

    @Override
    public PullRecycler createPullRecycler() {
        pullRecycler = (PullRecycler) findView(R.id.recyclerView_receivers);
        return pullRecycler;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // No dividers are drawn between grid cells.
        return null;
    }

    @Override
    protected LayoutManagerBase createLayoutManager() {
        // Four avatars per row.
        return new MyGridLayoutManager(mContext, 4);
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_receivers, parent, false);
        return new ReceiverViewHolder(view);
    }

    @Override
    public void loadData(int action) {
        if (dataList == null)
            dataList = new ArrayList<>();
        // 下拉刷新
        if (action == 1) {
            // A refresh empties the list and restarts at page 1; a load-more (action 2) advances
            // one page, e.g. from 1 to 2. Any other action value keeps the current page.
            dataList.clear();
            page = 1;
            //上拉加载更多
        } else if (action == 2) {
            page++;
        }

        ((NoticePresenter) presenter).loadReceivers(PAGE_SIZE, page, noticeId);
        pullRecycler.onRefreshCompleted();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(String info) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String info) {
        ToastUtils.showToast(mContext,info);
    }


    @Override
    public void showNotices(List<NoticeBean> dataList, int action, boolean showUnreadDot) {

    }

    @Override
    public void appendNotices(List<NoticeBean> dataList) {

    }

    @Override
    public void showReceivers(List<ReceiverInfo> receiverInfoList) {
        // A page with no receivers turns load-more off, so paging stops after the first empty
        // response.
        if (receiverInfoList.size() > 0) {
            pullRecycler.enableLoadMore(true);
        } else {
            pullRecycler.enableLoadMore(false);
        }
        // New receivers go after the existing ones; a refresh has already cleared the list in
        // loadData.
        adapter.appendAll(receiverInfoList);
    }

    private class ReceiverViewHolder extends RecycleViewHolder {

        private ImageView iconView;
        private TextView nameView;

        public ReceiverViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_receiver_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_receiver_name);
        }

        @Override
        public void bind(int position) {
            // Rows hold ReceiverInfo objects, and this cast matches what showReceivers appends.
            ReceiverInfo info = (ReceiverInfo) dataList.get(position);
            // CircleTransform crops the avatar round, and the default avatar shows while loading
            // and when loading fails.
            Picasso.with(mContext).load(info.getUserThumb())
                    .placeholder(R.mipmap.default_avater).error(R.mipmap.default_avater)
                    .transform(new CircleTransform()).into(iconView);
            nameView.setText(info.getUserName());
        }

        @Override
        public void onItemClick(View itemView, int position) {

        }
    }
}
