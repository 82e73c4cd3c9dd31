/*
 * One tab of the notice list, showing either received (type 1) or sent (type 2) notices as
 * pull-to-refresh pages ordered by time. loadData turns the action into a time cursor taken from
 * the current list and asks NoticePresenter for ten notices. The results return through
 * showNotices, which puts refreshed notices at the front of dataList and further pages at the end.
 * For received notices, unread ids from NoticeDB decide the red dot on each row. Opening a row
 * marks it read in both the bean and the database before showing NoticeDetailActivity.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListFragment;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.NoticeBean;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.db.NoticeDB;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class NoticeItemsFragment extends BaseListFragment<NoticeBean, NoticeListView, BasePresenter<NoticeListView>> implements NoticeListView {

    /**
     * Bundle key for the tab type; newInstance writes it and onCreate reads it back.
     */
    public static final String ARG_TYPE = "args_type";

    private int type;
    private List<String> unreadIds;
    /**
     * Time cursor sent with each request, taken from the first or last loaded notice.
     */
    private long lastDt;
    /**
     * Stays true until the first result arrives; it makes the first refresh send a cursor of 0 and
     * lets showNotices close the start-up dialog.
     */
    private boolean firstLoad = true;

    @Override
    public BasePresenter createPresenter() {
        return createNoticePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must hold ARG_TYPE, so the fragment should be created through newInstance.
        type = getArguments().getInt(ARG_TYPE);
        unreadIds = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notices, container, false);
    }

    public NoticePresenter createNoticePresenter() {
        return new NoticePresenter(context);
    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.notice_pullRecycler);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // The dialog stays up until showNotices or hideLoading closes it.
        showDialog(context, getString(R.string.load_ing));
        pullRecycler.refresh();
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
        return new NoticeViewHolder(view);
    }

    public static NoticeItemsFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        NoticeItemsFragment fragment = new NoticeItemsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData(int action) {
        if (dataList == null)
            dataList = new ArrayList<>();
        // 下拉刷新
        if (action == 1) {
            // The first refresh sends 0. Later refreshes send the time of dataList[0], the front
            // of the list, where showNotices inserts newer notices. With an empty list the
            // previous cursor is sent again.
            if (firstLoad) {
                lastDt = 0;
            } else if (dataList.size() > 0) {
                lastDt = dataList.get(0).getDt();
            }
            //上拉加载更多
        } else if (action == 2) {
            // Load-more sends the time of the last notice, e.g. the time of dataList.get(2) when
            // three notices are loaded.
            if (dataList.size() > 0) {
                lastDt = dataList.get(dataList.size() - 1).getDt();
            }
        }
        ((NoticePresenter) presenter).loadNotices(lastDt, action, type, 10);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showNotices(List<NoticeBean> dataList, int action, boolean showUnreadDot) {
        if (firstLoad) {
            closeDialog();
        }
        firstLoad = false;
        //刷新获取新数据，往前插
        if (action == 1) {
            // Refreshed notices go before the current ones, so the front stays the newest. Unread
            // ids are re-read only for received notices, and only when something arrived.
            if (dataList.size() > 0) {
                if (type == 1) {
                    unreadIds = NoticeDB.getInstance(context).queryUnRead();
                }
                this.dataList.addAll(0, dataList);
                adapter.notifyDataSetChanged();
            }
            // A refresh always turns load-more back on, even when nothing new came back.
            pullRecycler.enableLoadMore(true);
            //加载更多数据
        } else {
            //还有数据，往后插
            if (dataList.size() > 0) {
                //刷新页面则更新未读数据
                if (showUnreadDot && type == 1) {
                    unreadIds = NoticeDB.getInstance(context).queryUnRead();
                }
                this.dataList.addAll(dataList);
                adapter.notifyDataSetChanged();
                pullRecycler.enableLoadMore(true);
            } else {
                // An empty further page turns load-more off until the next refresh.
                pullRecycler.enableLoadMore(false);
            }
        }
        // Stops the pull indicator for both actions.
        pullRecycler.onRefreshCompleted();
    }

    @Override
    public void appendNotices(List<NoticeBean> dataList) {

    }

    @Override
    public void showLoading(String info) {
        showDialog(context, info);
    }

    @Override
    public void hideLoading() {
        // Also stops the pull indicator, so this ends both the dialog and any pull in progress.
        pullRecycler.onRefreshCompleted();
        closeDialog();
    }

    @Override
    public void showToast(String info) {
        ToastUtils.showToast(context, info);
    }

    @Override
    public void showReceivers(List<ReceiverInfo> receiverInfoList) {

    }

    private class NoticeViewHolder extends RecycleViewHolder {

        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private ImageView iconView;
        private ImageView redDot;
        /**
         * Counts unread ids this holder has matched in its current bind. It starts again at 0 on
         * every bind, so a recycled holder still scans for the notice it now shows.
         */
        private int unreadMatched;
        private NoticeBean notice;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.notice_time);
            titleView = (TextView) itemView.findViewById(R.id.notice_title);
            contentView = (TextView) itemView.findViewById(R.id.notice_content);
            iconView = (ImageView) itemView.findViewById(R.id.iv_notice_icon);
            redDot = (ImageView) itemView.findViewById(R.id.notice_red);
            // The red dot is stored as the row's tag so onItemClick can hide it on the clicked
            // view.
            itemView.setTag(redDot);
        }

        @Override
        public void bind(int position) {
            // The holder keeps the bound notice for onItemClick.
            notice = dataList.get(position);
            timeView.setText(DateUtils.formatTime(notice.getDt()));
            titleView.setText(notice.getTitle());
            String content = notice.getContent();
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            } else {
                contentView.setText("");
            }

            if (notice.getImages().size() > 0) {
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }

            //已收通知，有已读未读统计
            if (type == 1) {
                titleView.setText(String.format(getString(R.string.from_name), notice.getSender()));
                // Beans already marked read never show the dot. Otherwise the dot stays visible
                // only if the notice id is among the unread ids from NoticeDB; e.g. with ids [a,
                // b] and notice b, the loop hides the dot at a, then shows it at b and stops.
                if (notice.getIsRead() == 1) {
                    redDot.setVisibility(View.INVISIBLE);
                } else {
                    redDot.setVisibility(View.VISIBLE);
                    int unreadSize = unreadIds.size();
                    unreadMatched = 0;
                    if (unreadSize > 0) {
                        if (unreadMatched != unreadSize) {
                            for (String id : unreadIds) {
                                if (id.equals(notice.getNoticeId())) {
                                    unreadMatched++;
                                    redDot.setVisibility(View.VISIBLE);
                                    break;
                                } else {
                                    redDot.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else {
                        // With no unread ids at all, the dot is hidden and the bean is marked read
                        // in memory, so later binds take the read branch.
                        redDot.setVisibility(View.INVISIBLE);
                        notice.setIsRead(1);
                    }
                }
            } else if (type == 2) {
                titleView.setText(notice.getTitle());
            }
        }

        @Override
        public void onItemClick(View itemView, int position) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("noticeBean", notice);
            bundle.putInt("noticeType", type);
            //已收通知，更新已读状态
            if (type == 1 && notice.getIsRead() == 0) {
                ((ImageView) itemView.getTag()).setVisibility(View.INVISIBLE);
                // Marks the bean read so later binds take the read branch, and updates the stored
                // record by notice id.
                notice.setIsRead(1);
                NoticeDB.getInstance(context).updateIsRead(notice.getNoticeId());
            }
            // The detail view gets the bean and the tab type, and the type picks its layout.
            ActivityUtils.startActivityWithBundle(activity, NoticeDetailActivity.class, bundle);
        }
    }
}
