/*
 * Shows one child's growth records in a pull-to-refresh list under a header that holds the child's
 * avatar and name. The role's user type chooses the child: type 1 reads a StudentBean from the
 * Intent, and type 2 uses the role's own student fields. loadData works out a date cursor from the
 * current list and asks GrowthRecordPresenter for 10 records. showGrowth puts them at the top on a
 * refresh or at the bottom on a load-more. The toolbar fades in as the list scrolls over the
 * header, and a successful return from SendGrowthRecordActivity reloads the list.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.GrowthBean;
import cn.torsalio.kindergarten.bean.StudentBean;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class GrowthItemsActivity extends BaseListMvpActivity<GrowthBean, GrowthListView, BasePresenter<GrowthListView>> implements View.OnClickListener,GrowthListView{
    /**
     * Request code for SendGrowthRecordActivity; only this code combined with RESULT_OK triggers a
     * refresh in onActivityResult.
     */
    private static final int REQUEST_ADD = 100;

    private ImageView avatarView;
    private TextView childNameView;

    private TextView rightText;
    private TextView titleText;
    private Toolbar toolbar;
    /**
     * Date cursor passed to the presenter: 0 on the first load, then the dt of the top record for
     * a refresh or of the bottom record for a load-more.
     */
    private long lastDate;
    /**
     * Only getIntentData sets this, for user type 1, so for other user types it stays 0 when it is
     * passed to the presenter and to the add screen.
     */
    private long studentId;
    private StudentBean student;
    private int userType;
    /**
     * Cleared by the first showGrowth reply; until then a refresh sends lastDate 0.
     */
    private boolean firstLoad = true;//是否是第一次加载
    private String childName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_items);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }
    @Override
    protected void getIntentData() {
        userType = role.getUserType();
        // For user type 1 the Intent must carry a Parcelable StudentBean under "studentBean", as
        // GrowthRecordClassActivity supplies.
        if(userType == 1) {
            student = getIntent().getParcelableExtra("studentBean");
            studentId = student.getStudentId();
        }
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        hideToolBarTitle();
        rightText = (TextView)findView(R.id.right_text);
        titleText = (TextView)findView(R.id.common_title);//中间标题
        image_back = (ImageView)findView(R.id.iv_image_back);//返回键
        toolbar = (Toolbar)findView(R.id.relativelayout_title);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // The header has to be in the adapter before any rows are bound, because bind subtracts
        // one from each position to skip it.
        setupHeader(pullRecycler);
        // Type 2 takes its name and avatar from the role and type 1 from the StudentBean; any
        // other type leaves childName null.
        if(userType == 2) {
            childName = role.getStuName();
            Picasso.with(mContext)
                    .load(role.getAvatarThumb())
                    .error(R.mipmap.default_avator_shadow)
                    .transform(new CircleTransform())
                    .into(avatarView);
        }else if(userType == 1) {
            childName = student.getStudentName();
            Picasso.with(mContext)
                    .load(student.getStudentThumb())
                    .error(R.mipmap.default_avator_shadow)
                    .transform(new CircleTransform())
                    .into(avatarView);
        }
        titleText.setText(childName);
        childNameView.setText(childName);
        rightText.setText("添加");
        rightText.setVisibility(View.VISIBLE);
        pullRecycler.refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar background starts fully transparent, and the scroll listener below raises
        // its alpha.
        toolbar.getBackground().setAlpha(0);
        pullRecycler.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy = 0;
            //滚动的时候调用，dy>0向下滚动，dy<0向上滚动
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int headerHeight = adapter.getHeaderView().getMeasuredHeight();
                totalDy += dy;
                //totalDy<=0顶部完全透明，totalDy>=headerHeight顶部完全不透明
                if (totalDy <= headerHeight) {
                    // totalDy * 10 / headerHeight is integer division, so alpha moves in tenths:
                    // with headerHeight 400 and totalDy 130 it gives 1300/400 = 3, then 3 * 0.1 *
                    // 255 = 76.5, cast to 76.
                    float f = (float) (totalDy * 10 / headerHeight);
                    double result = f*0.1;
                    int alpha = (int) (result * 255);

                    toolbar.getBackground().setAlpha(alpha);
                } else {
                    // Once the scroll passes the header height, the toolbar stays fully opaque.
                    toolbar.getBackground().setAlpha(255);
                }
            }
        });
    }

    /**
     * 创建 presenter
     * */
    public GrowthRecordPresenter newPresenter() {
        return new GrowthRecordPresenter();
    }

    private void setupHeader(PullRecycler recycler) {
        // Inflating with attachToRoot false uses the recycler for layout params but leaves it to
        // the adapter to attach the header.
        View view = LayoutInflater.from(mContext).inflate(R.layout.growth_header_view, recycler, false);
        bindHeaderViews(view);
        adapter.addHeaderView(view);
    }

    @Override
    protected void initListener() {
        rightText.setOnClickListener(this);
    }

    private void bindHeaderViews(View headerView) {
        avatarView = (ImageView) headerView.findViewById(R.id.iv_user_avator); // user avatar
        childNameView = (TextView) headerView.findViewById(R.id.tv_childname); // user name
    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.pullRecycler_growth_items);//PullRecycle是一个自定义的recycleview
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_growth_record,parent,false);
        return new GrowthItemHolder(view);
    }

    private class GrowthItemHolder extends RecycleViewHolder {
        private RatingBar moodSleepBar;
        private RatingBar politeBar;
        private RatingBar mealBar;
        private RatingBar activitiesBar;
        private TextView behaviorText;
        private TextView moodSleepText;
        private TextView remarkText;
        private TextView remarkContentText;
        private TextView remarkTimeText;
        public GrowthItemHolder(View itemView) {
            super(itemView);
            moodSleepBar = (RatingBar)itemView.findViewById(R.id.rb_mood_sleep);
            politeBar = (RatingBar)itemView.findViewById(R.id.rb_polite);
            mealBar = (RatingBar)itemView.findViewById(R.id.rb_meal);
            activitiesBar = (RatingBar)itemView.findViewById(R.id.rb_activities);
            behaviorText = (TextView)itemView.findViewById(R.id.tv_behavior);
            moodSleepText = (TextView)itemView.findViewById(R.id.tv_mood_sleep);
            remarkText = (TextView)itemView.findViewById(R.id.tv_remark);
            remarkContentText = (TextView)itemView.findViewById(R.id.tv_remark_content);
            remarkTimeText = (TextView)itemView.findViewById(R.id.tv_remark_time);
        }

        @Override
        public void bind(int pos) {
            String userName = "";
            Drawable drawable = null;
            // Adapter position 0 is the header, so data index = pos - 1; for example, position 3
            // shows dataList.get(2).
            GrowthBean bean = dataList.get(pos - 1);
            activitiesBar.setRating(bean.getActivities());  //活动表现
            mealBar.setRating(bean.getMeal());              //用餐表现
            politeBar.setRating(bean.getPolite());          //文明礼貌
            int userType = bean.getUserType();
            // The record's own userType picks the labels: type 1 shows the mood rating with the
            // teacher suffix on the author name, and type 2 shows the sleep rating with no suffix.
            if(userType == 1) {
                behaviorText.setText("在园表现");    //在校表现
                moodSleepText.setText(getString(R.string.mood)); //情绪
                moodSleepBar.setRating(bean.getMood());   //情绪
                drawable =  ContextCompat.getDrawable(mContext,R.mipmap.emotion_icon);  //情绪 小笑脸
                userName = getString(R.string.teacher);     //老师
            }else if(userType == 2){
                behaviorText.setText("在家表现");    //在家表现
                moodSleepText.setText(getString(R.string.sleep)); //睡眠
                moodSleepBar.setRating(bean.getSleep());  //睡眠
                drawable =  ContextCompat.getDrawable(mContext,R.mipmap.sleep_icon);  //睡觉
            }
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            moodSleepText.setCompoundDrawables(drawable,null,null,null);   //图标绑定
            String remark = String.format(getResources().getString(R.string.remark), bean.getUserName()+userName);
            remarkText.setText(remark);         //情绪描述

            String text = "";
            try {
                // Remarks are URL-encoded as UTF-8 by SendGrowthRecordActivity before sending, and
                // this reverses that; if decoding throws, the remark shows as empty text.
                text = URLDecoder.decode(bean.getRemark(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            remarkContentText.setText(text);    //情绪描述内容
            remarkTimeText.setText(DateUtils.formatDate(bean.getDt(), DateUtils.DATE_FORMAT));  //情绪描述时间
        }

        @Override
        public void onItemClick(View view, int pos) {

        }
    }

    @Override
    public void showMessageRes(int resId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right_text:
                ActivityUtils.startActivityForResultWithLong(this, SendGrowthRecordActivity.class, REQUEST_ADD, "studentId", studentId);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a record that was actually saved, signalled by RESULT_OK, causes a reload.
        if(requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            pullRecycler.refresh();
        }
    }

    @Override
    public void loadData(int actionType) {
        if(dataList == null) {
            dataList = new ArrayList<>();
        }
        // For actionType 1 (refresh) the cursor is the dt of the first record, and for actionType
        // 2 (load-more) it is the dt of the last one; with an empty list, lastDate keeps its
        // previous value.
        if(actionType == 1) {
            if(firstLoad) {
                lastDate = 0;
            }else if(dataList.size() > 0) {
                lastDate = dataList.get(0).getDt();
            }
        }else if(actionType == 2) {
            if(dataList.size() > 0) {
                lastDate = dataList.get(dataList.size() - 1).getDt();
            }
        }
        ((GrowthRecordPresenter) presenter)
                .loadGrowthList(mContext, lastDate, actionType, 10, studentId,childName);
    }

    @Override
    public void showGrowth(List<GrowthBean> growths,int type) {
        firstLoad = false;
        // A type 1 reply is put in front of the existing records and always turns load-more back
        // on; any other type is appended, and an empty page turns load-more off.
        if(type == 1) {
            if(growths.size() > 0) {
                dataList.addAll(0, growths);
                adapter.notifyDataSetChanged();
            }
            pullRecycler.enableLoadMore(true);
        }else {
            if(growths.size() > 0) {
                dataList.addAll(growths);
                pullRecycler.enableLoadMore(true);
                adapter.notifyDataSetChanged();
            }else {
                pullRecycler.enableLoadMore(false);
            }
        }
        // The refresh indicator is stopped for every reply, whether or not it brought any records.
        pullRecycler.onRefreshCompleted();
    }

    @Override
    public void showLoading(String msg) {
        // The msg argument is ignored; the dialog always shows the load_ing text.
        showDialog(getString(R.string.load_ing));
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showMessage(String msg) {
        // Stopping the refresh here keeps the list from staying in its refreshing state after an
        // error message.
        pullRecycler.onRefreshCompleted();
        ToastUtils.showToast(mContext,msg);
    }
}
