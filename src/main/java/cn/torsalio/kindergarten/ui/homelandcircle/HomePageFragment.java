/*
 * Shows the home feed of circle posts in a pull-to-refresh list headed by a header view with a
 * tool grid and, for parents, the child's avatar, name and class. The base list fragment drives it
 * through hooks: findWidgets, then initComponent and initListener, with createViewHolder for rows
 * and loadData for each page. loadData asks HomePagePresenter for a page keyed on lastTimestamp,
 * and the replies come back through showCircles, showError or showToast. The role's user type
 * picks the right-button icon, which header block shows, whether the toolbar fades, and which
 * screens the button and tools open. A broadcast receiver registered in onCreateView and removed
 * in onDestroy updates the avatar or refreshes the list.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListFragment;
import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.HomelandCircleBean;
import cn.torsalio.kindergarten.ui.attendance.AttendanceParentActivity;
import cn.torsalio.kindergarten.ui.attendance.AttendanceTeacherActivity;
import cn.torsalio.kindergarten.ui.growthrecord.GrowthItemsActivity;
import cn.torsalio.kindergarten.ui.growthrecord.GrowthRecordClassActivity;
import cn.torsalio.kindergarten.ui.lessonplan.LessonPlanActivity;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.BitmapUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseListFragment<HomelandCircleBean, HomelandCircleView, BasePresenter<HomelandCircleView>> implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, HomelandCircleView{

    public static final String TAG = "HomePageFragment";

    private ImageView avatarView;

    private ImageView rightButton;

    private TextView titleView;

    private TextView tipsView;

    private TextView classNameView;

    private TextView childNameView;

    /**
     * Paging cursor passed to loadCircleList; it is 0 for a refresh and the last circle's dt for a
     * load-more.
     */
    private long lastTimestamp;

    /**
     * One receiver instance is registered twice, once for each action, so both registrations end
     * with the single unregisterReceiver call in onDestroy.
     */
    private UpdateReceiver receiver;

    private RelativeLayout parentHeader;

    private RelativeLayout blankHeader;

    public Button sendButton;

    public EditText commentEdit;

    /**
     * The comment bar is hidden by hideLoading and by any scroll larger than the touch slop; only
     * hideCommentBox also clears its text.
     */
    public LinearLayout commentLayout;

    private View headerView;

    private GridView toolGrid;

    private Toolbar toolbar;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered before the view is inflated, and onReceive reads avatarView
        // and pullRecycler, which findWidgets sets later.
        receiver = new UpdateReceiver();
        IntentFilter avatarFilter = new IntentFilter("UPDATE_HEAD_URL");
        activity.registerReceiver(receiver, avatarFilter);
        IntentFilter refreshFilter = new IntentFilter("REFRESH_HOME_ITEM");
        activity.registerReceiver(receiver, refreshFilter);
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    public HomePagePresenter newPresenter() {
        return new HomePagePresenter(context);
    }

    private void initHeaderView(){
        // The list is passed as the parent only so the layout params resolve; with attach set to
        // false, the header joins the list only when initComponent adds it to the adapter.
        headerView =  LayoutInflater.from(context).inflate(R.layout.header_view, pullRecycler, false);
        bindHeaderViews(headerView);
    }

    private void bindHeaderViews(View view){
        childNameView = (TextView) view.findViewById(R.id.tv_childname);
        classNameView = (TextView) view.findViewById(R.id.tv_glass);
        avatarView = (ImageView) view.findViewById(R.id.iv_user_icon);
        toolGrid = (GridView) view.findViewById(R.id.gv_tools);
        tipsView = (TextView) view.findViewById(R.id.tv_homepage_tips);
        parentHeader = (RelativeLayout) view.findViewById(R.id.rl_parent_header);
        blankHeader = (RelativeLayout) view.findViewById(R.id.rl_blank);
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        // The header has to be inflated here, before the role branch below, because parentHeader,
        // blankHeader and the child fields all live inside it.
        initHeaderView();
        toolbar = (Toolbar) findView(R.id.rl_homepage_common_title);
        titleView = (TextView) findView(R.id.tv_homepage_common_title);
        rightButton = (ImageView) findView(R.id.homepage_common_right);
        commentEdit = (EditText) findView(R.id.et_comment);
        sendButton = (Button) findView(R.id.btn_send_comment);
        commentLayout = (LinearLayout) findView(R.id.ll_comment);

        // With no role, or a user type other than 1 or 2, the button icon and both header blocks
        // keep their layout defaults.
        if (role != null){
            // user type 1: teacher, 2: parent
            if (1 == role.getUserType()){
                rightButton.setImageResource(R.mipmap.add);
                parentHeader.setVisibility(View.GONE);
                blankHeader.setVisibility(View.VISIBLE);
            } else if (2 == role.getUserType()){
                rightButton.setImageResource(R.mipmap.take_photo);
                parentHeader.setVisibility(View.VISIBLE);
                blankHeader.setVisibility(View.GONE);
                // The parent header is filled from the role: a circle-cropped avatar that falls
                // back to the default image on error, plus the child's name and class.
                Picasso.with(context).load(role.getAvatarThumb()).error(R.mipmap.default_avater).transform(new CircleTransform()).into(avatarView);
                childNameView.setText(role.getStuName());
                classNameView.setText(role.getClassName());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only parents get the fading toolbar: it starts fully transparent and the listener below
        // raises it as the header scrolls away.
        if (role != null && 2 == role.getUserType()){
            toolbar.getBackground().setAlpha(0);
            titleView.setAlpha(0f);
            pullRecycler.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Running sum of dy since this listener was added; scrolling up adds negative dy,
                // so the sum falls again.
                int totalDy;
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The header's measured height is read again on every event rather than
                    // stored.
                    int height = adapter.getHeaderView().getMeasuredHeight();
                    totalDy += dy;
                    if (totalDy <= height) {
                        // fades the title bar in ten steps while the header scrolls away
                        float alphaStep = totalDy * 10 / height;
                        // The integer division keeps whole steps. With height 400 and totalDy 130,
                        // 1300 / 400 gives 3, so the background alpha is (int)(3 * 0.1 * 255) = 76
                        // and the title alpha is 0.3. A totalDy equal to the height gives step 10
                        // and full opacity.
                        toolbar.getBackground().setAlpha((int) (alphaStep * 0.1 * 255));
                        titleView.setAlpha(alphaStep * 0.1f);
                    } else {
                        // Once the sum passes the header height, the toolbar, the title and the
                        // title's own background are all fully opaque.
                        toolbar.getBackground().setAlpha(255);
                        titleView.getBackground().setAlpha(255);
                        titleView.setAlpha(1.0f);
                    }
                }
            });
        }
    }

    @Override
    protected void initComponent() {
        super.initComponent();
        // This relies on findWidgets having inflated headerView already.
        adapter.addHeaderView(headerView);
        initToolGrid();
        pullRecycler.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a move larger than the touch slop in a single event closes the keyboard and
                // the comment bar, so small jitters leave an open comment alone.
                if (Math.abs(dy) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                    KeyboardUtils.hideKeyboard(context, commentEdit);
                    hideCommentBox();
                }
            }
        });
    }

    @Override
    protected void asyncRetrive() {
        // The first load goes through the recycler's own refresh instead of calling loadData
        // directly.
        pullRecycler.refresh();
    }

    private void initToolGrid(){
        // icons and titles are parallel arrays: index i of each makes tool i, and onItemClick
        // switches on the same positions 0 to 3, so any reordering must change all three together.
        int[] icons = new int[]{R.mipmap.cookbook, R.mipmap.lessonplan, R.mipmap.week, R.mipmap.growth};
        String[] titles = new String[]{getString(R.string.cookbook), getString(R.string.lessonplan), getString(R.string.attendance), getString(R.string.growth)};
        ArrayList<ToolItem> list = new ArrayList<>();
        for (int i = 0; i < icons.length; i++){
            ToolItem item = new ToolItem();
            item.iconRes = icons[i];
            item.title = titles[i];
            list.add(item);
        }

        ItemListAdapter<ToolItem> toolAdapter = new ItemListAdapter<ToolItem>(context, R.layout.item_tool) {
            @Override
            public void bindView(ViewHolder holder, ToolItem item, int position) {
                holder.setText(R.id.tv_tool_name, item.title);
                holder.setImageResource(R.id.iv_tool_icon, item.iconRes);
            }
        };

        toolAdapter.setItems(list);
        // A ColorDrawable of color 0 is fully transparent, so a pressed cell shows no selector
        // highlight.
        toolGrid.setSelector(new ColorDrawable(0));
        toolGrid.setAdapter(toolAdapter);
    }

    @Override
    protected void initListener() {
        rightButton.setOnClickListener(this);
        // Touches that no row handles reach onTouch below.
        pullRecycler.setOnTouchListener(this);
        toolGrid.setOnItemClickListener(this);
    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.homeland_pullRecycler);
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_homelandcircle, parent, false);
        // Each row holder gets this fragment, the shared dataList, the role and the presenter cast
        // to HomePagePresenter.
        return new HomelandCircleViewHolder(itemView, this, dataList, role, (HomePagePresenter)presenter);
    }

    @Override
    public void loadData(int pullType) {
        if (dataList == null){
            dataList = new ArrayList<>();
        }

        // Paging cursor rules: pullType 1 (refresh) resets it to 0, 2 (load more) takes the dt of
        // the last loaded circle, and any other value reuses the previous one. Each request asks
        // for 10 items.
        if (pullType == 1){
            lastTimestamp = 0;
        } else if (pullType == 2 && dataList.size() > 0){
            lastTimestamp = dataList.get(dataList.size() - 1).getDt();
        }

        ((HomePagePresenter)presenter).loadCircleList(lastTimestamp, pullType, 10);
    }

    @Override
    public void showCircles(List<HomelandCircleBean> circles, int pullType) {
        // A refresh (1) replaces the list, and a load-more appends to it.
        if (pullType == 1){
            dataList.clear();
        }

        // An empty page turns load-more off, which stops further page requests at the end of the
        // feed; a page with items turns it back on.
        if (circles.size() > 0){
            dataList.addAll(circles);
            pullRecycler.enableLoadMore(true);
        } else{
            pullRecycler.enableLoadMore(false);
        }

        adapter.notifyDataSetChanged();
        // The tips line shows the no-data text whenever the list is empty after the update,
        // including after a refresh that returns nothing.
        if (dataList.size() > 0){
            tipsView.setVisibility(View.GONE);
        } else{
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(String.format(getString(R.string.no_data), "家园圈"));
        }
        // Ends the pull spinner once the list has been updated.
        pullRecycler.onRefreshCompleted();
    }

    @Override
    public void addCircle(HomelandCircleBean item) {
    }

    @Override
    public void showLoading(String msg) {
        // The msg argument is ignored; the dialog always shows the fixed loading string.
        showDialog(context, getString(R.string.xlistview_header_hint_loading));
    }

    private void hideCommentBox(){
        // isShown is true only when the bar and all its ancestors are visible, so the text is
        // cleared only when an open bar is closed.
        if (commentLayout.isShown()){
            commentLayout.setVisibility(View.GONE);
            commentEdit.setText("");
        }
    }

    @Override
    public void hideLoading() {
        // Besides closing the dialog, this dismisses the keyboard and hides the comment bar
        // without clearing its text.
        closeDialog();
        KeyboardUtils.hideKeyboard(context, commentEdit);
        commentLayout.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String msg) {
    }

    @Override
    public void showError(String error) {
        pullRecycler.onRefreshCompleted();
        ToastUtils.showToast(context, error);
    }

    @Override
    public void showToast(String msg) {
        // The presenter reports list failures here, so the spinner stops as in showError.
        pullRecycler.onRefreshCompleted();
        ToastUtils.showToast(context, msg);
    }

    @Override
    public void onLoadFinished() {
        // The tips line switches to the no-internet text; nothing here hides it again except a
        // later showCircles call.
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(getString(R.string.no_internet));
    }

    @Override
    public void onClick(View v) {
        // Teachers capture the screen without the status bar and store the bitmap on the
        // application object, and TeacherHomelandActivity opens only if the capture is non-null.
        // Parents open SendHomelandCircleActivity for a result with request code 100 and fromPage
        // set to 100.
        if (v.getId() == R.id.homepage_common_right){
            if (1 == role.getUserType()){
                Bitmap bitmap = BitmapUtils.captureContentWithoutStatusBar(activity);
                ZjmApplication.getInstance().setBitmap(bitmap);
                if (bitmap != null){
                    ActivityUtils.startActivity(activity, TeacherHomelandActivity.class);
                }
            } else if (2 == role.getUserType()){
                ActivityUtils.startFragmentActivityForResultWithInt(this, SendHomelandCircleActivity.class, 100, "fromPage", 100);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the parent's post screen, so a successful return reloads the feed from
        // the top.
        if (resultCode == Activity.RESULT_OK && requestCode == 100){
            pullRecycler.refresh();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of initToolGrid. Tools 0 and 1 both open LessonPlanActivity,
        // with fromPage 300 and 200. Tool 2 opens attendance by role, and tool 3 opens growth
        // records.
        switch (position){
            case 0:
                ActivityUtils.startActivityWithInt(activity, LessonPlanActivity.class, "fromPage", 300);
                break;
            case 1:
                ActivityUtils.startActivityWithInt(activity, LessonPlanActivity.class, "fromPage", 200);
                break;
            case 2:
                if (1 == role.getUserType()){
                    ActivityUtils.startActivity(activity, AttendanceTeacherActivity.class);
                } else if (2 == role.getUserType()) {
                    ActivityUtils.startActivity(activity, AttendanceParentActivity.class);
                }
                break;
            case 3:
                // Parents get their child's growth items. Every other user type, including an
                // unknown one, gets the class list, whereas tool 2 opens nothing for unknown
                // types.
                if (2 == role.getUserType()) {
                    ActivityUtils.startActivity(activity, GrowthItemsActivity.class);
                } else {
                    ActivityUtils.startActivity(activity, GrowthRecordClassActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only a touch that no view of the list took reaches here. It goes to the activity as an
        // unhandled touch: dispatching it again would bring it back to this listener for ever.
        activity.onTouchEvent(motionEvent);
        return false;
    }

    /**
     * One tool-grid cell: an icon resource and its title.
     */
    public class ToolItem{
        public int iconRes;
        public String title;
    }

    class UpdateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A blank avatar URL is ignored, so the current image stays. REFRESH_HOME_ITEM reloads
            // the feed from the top.
            if (intent.getAction().equals("UPDATE_HEAD_URL")){
                String url = intent.getExtras().getString("NEW_HEAD_IMAGE_THUMB");
                if (!StringUtils.isBlank(url)){
                    Picasso.with(activity).load(url).placeholder(R.mipmap.default_avater).transform(new CircleTransform()).error(R.mipmap.default_avater).into(avatarView);
                }
            } else if (intent.getAction().equals("REFRESH_HOME_ITEM")){
                pullRecycler.refresh();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This single call removes the receiver for both actions registered in onCreateView.
        activity.unregisterReceiver(receiver);
    }
}
