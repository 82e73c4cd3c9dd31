/*
 * Pull-to-refresh list that is reused for three feeds, chosen by the fromPage argument (100, 200
 * or 300), which loadData maps to a request command code. loadData takes a timestamp cursor from
 * the current list and asks the presenter for a page. The presenter answers through one of three
 * list callbacks, and each callback acts only when fromPage matches its feed. Refresh results go
 * in front of the list and later pages go after it. Each row shows a time, a user, an avatar, and
 * either a thumbnail or decoded text, and tapping a row opens its detail screen.
 */
package cn.torsalio.kindergarten.ui.aboutme;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListFragment;
import cn.torsalio.kindergarten.bean.AboutMeBean;
import cn.torsalio.kindergarten.network.api.CommandCodes;
import cn.torsalio.kindergarten.ui.homelandcircle.HomelandCircleDetailActivity;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.ScreenUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HomeCircleFragment extends BaseListFragment<AboutMeBean, AboutMeView, AboutMePresenter> implements AboutMeView {
    /**
     * Timestamp sent as startTime. It is 0 on the very first load, the first item's topicDt on a
     * refresh, and the last item's topicDt when loading a further page.
     */
    private long lastTopicDt;

    /**
     * Feed code 100, 200 or 300, read from the arguments in onCreate.
     */
    private int fromPage;

    /**
     * Thumbnail edge in pixels, derived from 45dp in initComponent and used by bind.
     */
    int thumbnailSize;

    /**
     * Stays true until a list callback succeeds. An error does not clear it, so a refresh after a
     * failed first load still sends 0.
     */
    private boolean isFirstLoad = true;

    /**
     * Stores the code in the fragment arguments rather than a field, so onCreate can read it back
     * whenever the fragment is created.
     */
    public static HomeCircleFragment newInstance(int fromPage){
        Bundle bundle = new Bundle();
        bundle.putInt("fromPage",fromPage);
        HomeCircleFragment fragment = new HomeCircleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPage = getArguments().getInt("fromPage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_circle,container,false);
        return rootView;
    }

    @Override
    public AboutMePresenter createPresenter() {
        return new AboutMePresenter();
    }


    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.pullRecycler);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // Must be set before any row binds, since bind resizes thumbnails to this size.
        thumbnailSize = ScreenUtils.dipToPx(context, 45.0F);

        pullRecycler.refresh();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lessonplan_layout, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void loadData(int page) {
        // Guards against a list the base class has not created yet, because the size checks below
        // need it.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // Example: with topicDt values [900, 800, 700] in the list, a refresh sends 900 and page 2
        // sends 700. With an empty list, the previous cursor is kept.
        if (page == 1) {
            if (isFirstLoad) {
                lastTopicDt = 0;
            } else {
                if (dataList.size() > 0) {
                    lastTopicDt = dataList.get(0).getTopicDt();
                }
            }
        } else {
            if (dataList.size() > 0) {
                lastTopicDt = dataList.get(dataList.size() - 1).getTopicDt();
            }
        }

        // Any other fromPage leaves the code at 0. Every request asks for 10 items.
        int pageType = 0;
        if(fromPage == 100){//家园圈
            pageType = CommandCodes.MESSAGE_LIST;
        }else if(fromPage == 200){//课程计划
            pageType = CommandCodes.NOTICE_LIST;
        }else if(fromPage == 300){//宝宝菜谱
            pageType = CommandCodes.COMMAND_100406;
        }
        presenter.loadAboutMe(context,pageType, lastTopicDt, page, 10,fromPage);
    }

    @Override
    public void onItemLoaded(AboutMeBean item) {

    }

    @Override
    public void onCircleListLoaded(List<AboutMeBean> items, int page) {
        // Only the home-circle instance (100) accepts these items.
        if(fromPage == 100){
            isFirstLoad = false;

            // A refresh prepends new items and keeps the old ones, matching a cursor taken from
            // the first item. Load-more is re-enabled even when the refresh returns nothing.
            if (page == 1) {
                if (items.size() > 0) {
                    dataList.addAll(0, items);
                    adapter.notifyDataSetChanged();
                }
                pullRecycler.enableLoadMore(true);
            } else {
                if (items.size() > 0) {
                    dataList.addAll(items);
                    pullRecycler.enableLoadMore(true);
                    adapter.notifyDataSetChanged();
                } else {
                    pullRecycler.enableLoadMore(false);
                }
            }
            // Runs in every branch so the pull indicator always stops.
            pullRecycler.onRefreshCompleted();
        }
    }

    @Override
    public void onRecipeListLoaded(List<AboutMeBean> items, int page) {
        // Same flow as onCircleListLoaded, but only for the recipe instance (300).
        if(fromPage == 300){
            isFirstLoad = false;

            if (page == 1) {
                if (items.size() > 0) {
                    dataList.addAll(0, items);
                    adapter.notifyDataSetChanged();
                }
                pullRecycler.enableLoadMore(true);
            } else {
                if (items.size() > 0) {
                    dataList.addAll(items);
                    pullRecycler.enableLoadMore(true);
                    adapter.notifyDataSetChanged();
                } else {
                    pullRecycler.enableLoadMore(false);
                }
            }
            pullRecycler.onRefreshCompleted();
        }
    }

    @Override
    public void onCourseListLoaded(List<AboutMeBean> items, int page) {
        // Same flow as onCircleListLoaded, but only for the course-plan instance (200).
        if(fromPage == 200){

            isFirstLoad = false;

            if (page == 1) {
                if (items.size() > 0) {
                    dataList.addAll(0, items);
                    adapter.notifyDataSetChanged();
                }
                pullRecycler.enableLoadMore(true);
            } else {
                if (items.size() > 0) {
                    dataList.addAll(items);
                    pullRecycler.enableLoadMore(true);
                    adapter.notifyDataSetChanged();
                } else {
                    pullRecycler.enableLoadMore(false);
                }
            }
            pullRecycler.onRefreshCompleted();
        }
    }

    @Override
    public void showMessage(String message) {
        showDialog(context, message);
    }

    /**
     * Closes the dialog that showMessage opens.
     */
    public void onRefresh() {
        closeDialog();
    }

    @Override
    public void onLoadError(String error) {
        // Only shows a toast and stops the indicator; the list and the load-more state stay as
        // they were.
        ToastUtils.showToast(context, error);
        pullRecycler.onRefreshCompleted();
    }

    /**
     * Row holder that reads its bean from dataList by position on each bind.
     */
    private class ItemViewHolder extends RecycleViewHolder {

        private TextView timeView, titleView, contentView,textView;
        private ImageView iconView, imageView,supportIcon;

        private AboutMeBean bean;

        public ItemViewHolder(View v) {
            super(v);
            timeView = (TextView) v.findViewById(R.id.item_time);
            titleView = (TextView) v.findViewById(R.id.item_title);
            contentView = (TextView) v.findViewById(R.id.item_content);
            iconView = (ImageView) v.findViewById(R.id.item_icon);
            imageView = (ImageView) v.findViewById(R.id.item_image);
            supportIcon = (ImageView)v.findViewById(R.id.iv_support);
            textView = (TextView)v.findViewById(R.id.item_text);
        }

        @Override
        public void bind(int pos) {
            bean = dataList.get(pos);
            timeView.setText(DateUtils.formatTime(bean.getDt()));
            String comment = "";
            // Type 2 rows show the like icon with an empty title. Every other type shows its
            // URL-decoded comment, which stays empty if decoding throws; UTF-8 is always
            // supported, so that catch is not reached in practice.
            if(bean.getType() == 2){//赞
                // Visibility is set in both branches because recycled rows keep the state left by
                // their previous bind.
                supportIcon.setVisibility(View.VISIBLE);
                titleView.setText("");
            }else{
                try {
                    supportIcon.setVisibility(View.GONE);
                    comment = URLDecoder.decode(bean.getComment(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                titleView.setText(comment);
            }

            contentView.setText(bean.getUserName());

            // A blank icon URL uses the default avatar directly. Otherwise Picasso crops the image
            // to a circle and shows the default while loading or on error.
            if (StringUtils.isBlank(bean.getUserIcon())) {
                iconView.setImageResource(R.mipmap.default_avater);
            } else {
                Picasso.with(context).load(bean.getUserIcon()).fit().transform(new CircleTransform()).placeholder(R.mipmap.default_avater).error(R.mipmap.default_avater).into(iconView);
            }

            // Rows without an original image URL hide the thumbnail and show the URL-decoded
            // content, or an empty string when there is no content. Rows with an image do the
            // reverse and load a square thumbnail of thumbnailSize.
            if (bean.getImage() == null || TextUtils.isEmpty(bean.getImage().getOriginal())) {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                String  content = "";
                if (!TextUtils.isEmpty(bean.getContent())){
                    try {
                        content = URLDecoder.decode(bean.getContent(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                textView.setText(content);
            } else {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                Picasso.with(context).load(bean.getImage().getOriginal())
                        .resize(thumbnailSize, thumbnailSize)
                        .placeholder(R.mipmap.default_pic)
                        .error(R.mipmap.default_pic).centerCrop()
                        .into(imageView);

            }

        }

        @Override
        public void onItemClick(View view, int position) {
            // Passes the item id and this feed's code to the detail screen under the keys
            // "homeland_id" and "fromPage".
            AboutMeBean bean = dataList.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("homeland_id", bean.getId());
            bundle.putInt("fromPage",fromPage);
            ActivityUtils.startActivityWithBundle(activity, HomelandCircleDetailActivity.class, bundle);
        }
    }

}
