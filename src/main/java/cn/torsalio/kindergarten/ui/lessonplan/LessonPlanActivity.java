/*
 * Shows a paged list of lesson-plan or cookbook items, picked by the fromPage extra, and lets user
 * type 1 add new posts. Loading goes from loadData to LessonPlanPresenter.loadLessonPlans, which
 * answers through the LessonPlanView callbacks: showLessonPlans, showMessage or showNoNetwork.
 * Paging uses lastDt as a cursor: a pull refresh starts again at 0, and a load-more passes the dt
 * of the last item shown. A scroll past the touch slop hides the keyboard and the comment box. A
 * post sent from the add screen refreshes the list.
 */
package cn.torsalio.kindergarten.ui.lessonplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListMvpActivity;
import cn.torsalio.kindergarten.bean.LessonBean;
import cn.torsalio.kindergarten.ui.homelandcircle.SendHomelandCircleActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LessonPlanActivity extends BaseListMvpActivity<LessonBean, LessonPlanView, LessonPlanPresenter> implements View.OnClickListener, LessonPlanView {

    /**
     * Paging cursor sent to the presenter. 0 asks for the first page; otherwise it holds the dt of
     * the last listed item. It keeps its value between calls when neither branch in loadData sets
     * it.
     */
    private long lastDt;

    private int fromPage;//来自于哪个页面

    public EditText commentInput;
    public Button sendCommentButton;
    public LinearLayout commentLayout;
    public TextView tipsText;// 没数据提示

    @Override
    protected void getIntentData() {
        // Without the extra the screen behaves as 200, the lesson-plan variant. 300 switches the
        // title and the empty-list tip to the cookbook string.
        fromPage = getIntent().getIntExtra("fromPage", 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_plan);
    }

    @Override
    public LessonPlanPresenter createPresenter() {
        return new LessonPlanPresenter(mContext);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        commentInput = (EditText) findView(R.id.et_comment);
        sendCommentButton = (Button) findView(R.id.btn_lessonplan_send_comment);
        commentLayout = (LinearLayout) findView(R.id.ll_comment);
        tipsText = (TextView) findView(R.id.tv_lessonplan_tips);
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        if (fromPage == 200) {
            title.setText(getResources().getString(R.string.lessonplan));
        } else if (fromPage == 300) {
            title.setText(getResources().getString(R.string.cookbook_baby));
        }
        // Only user type 1 gets the add button in the title bar. Its clicks are routed to onClick
        // by initListener.
        if (1 == role.getUserType()) {
            image_right.setVisibility(View.VISIBLE);
            image_right.setImageResource(R.mipmap.add);
        } else {
            image_right.setVisibility(View.GONE);
        }
        pullRecycler.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Comparing against the touch slop ignores small jitters, so only a real drag
                // closes the keyboard and the comment box.
                if (Math.abs(dy) > ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                    KeyboardUtils.hideSoftInput(mContext, commentInput);
                    hideCommentBox();
                }
            }
        });
    }

    @Override
    protected void initListener() {
        image_right.setOnClickListener(this);
    }

    @Override
    protected void asyncRetrive() {
        pullRecycler.refresh();
    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.pullRecycler_lessonplan);
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_lessonplan, parent, false);
        // Each row holder gets the shared dataList, role, presenter and fromPage, so a row can
        // read the list and call the presenter directly.
        return new LessonPlanViewHolder(itemView, this, dataList, role, presenter, fromPage);
    }

    @Override
    public void loadData(int loadType) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        // Type 1 (pull refresh) restarts at 0. Type 2 (load more) uses the last item's dt: items
        // with dt 50, 40, 30 give lastDt 30. An empty list or any other type keeps the previous
        // lastDt. Each request asks for 10 items.
        if (loadType == 1) {// 下拉刷新
            lastDt = 0;
        } else if (loadType == 2) {
            if (dataList.size() > 0) {//到底加载
                lastDt = dataList.get(dataList.size() - 1).getDt();
            }
        }
        presenter.loadLessonPlans(lastDt, loadType, 10, fromPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_right:
                // Request code 100 is matched in onActivityResult to reload the list after a post
                // is sent.
                ActivityUtils.startActivityForResultWithInt(this, SendHomelandCircleActivity.class, 100, "fromPage", fromPage);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 100 triggers a reload. A cancelled add screen leaves the list
        // as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                pullRecycler.refresh();//刷新一下
            }
        }
    }


    @Override
    public void showLoading(String msg) {
        showDialog(msg);

    }

    @Override
    public void dismissLoading() {
        closeDialog();
    }

    @Override
    public void showMessage(String msg) {
        // The presenter reports server and network errors here as well, so the refresh spinner has
        // to be stopped here too.
        pullRecycler.onRefreshCompleted();
        ToastUtils.showToast(mContext, msg);
    }

    @Override
    public void showLessonPlans(List<LessonBean> articleList, int loadType) {
        if (loadType == 1) {// 下拉刷新
            dataList.clear();
        }
        if (articleList.size() > 0) {
            dataList.addAll(articleList);
            // An empty page turns load-more off, so paging stops once the server returns nothing
            // more. A later non-empty page turns it back on.
            pullRecycler.enableLoadMore(true);
        } else {
            pullRecycler.enableLoadMore(false);
        }
        adapter.notifyDataSetChanged();
        // A reply shows the list again after an earlier failure hid it.
        pullRecycler.setVisibility(View.VISIBLE);
        if (dataList.size() > 0) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);

            // Picks the label for the empty tip: 200 uses lesson_plan, 300 uses cookbook_baby, and
            // any other value leaves it empty. It is then formatted into no_data for user type 1
            // and into no_data1 for other users.
            String tips = "";
            if (fromPage == 200) {
                tips = getString(R.string.lesson_plan);
            } else if (fromPage == 300) {
                tips = getString(R.string.cookbook_baby);
            }
            if (1 == role.getUserType()) {
                tipsText.setText(String.format(getString(R.string.no_data), tips));
            } else {
                tipsText.setText(String.format(getString(R.string.no_data1), tips));
            }
        }
        // Ends the refresh state on every path, whether the page was empty or not.
        pullRecycler.onRefreshCompleted();
    }


    @Override
    public void onCommentSent() {
        // 发送评论成功后，回调此接口
    }

    private void hideCommentBox() {
        // isShown is false if the box or any ancestor is hidden, so a box that is already gone is
        // left as it is. The typed text is cleared so a reopened box starts empty.
        if (commentLayout.isShown()) {
            commentLayout.setVisibility(View.GONE);
            commentInput.setText("");
        }
    }

    @Override
    public void showNoNetwork() {
        // The list is hidden and the tips text shows the offline message in its place until a
        // later reply arrives.
        pullRecycler.setVisibility(View.GONE);
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(getString(R.string.no_internet));
    }
}
