/*
 * Shows one homeland circle moment as a header above a list of its comments, and lets the user
 * post a new comment. The moment id and fromPage come from the intent extras. asyncRetrive passes
 * them to HomePagePresenter.loadDetail, whose reply arrives in addCircle, which fills the header,
 * swaps in the moment's comments and redraws. Sending URL-encodes the typed text and calls
 * postComment; on success the presenter calls showMessage, which appends a local row and clears
 * the input. Comment text is kept encoded and is decoded only when a row or the header is bound.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseListMvpActivity;
import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.HomelandCircleBean;
import cn.torsalio.kindergarten.bean.HomelandCircleBean.CommentsBean;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.MyGridView;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HomelandCircleDetailActivity extends BaseListMvpActivity implements
        HomelandCircleView, View.OnClickListener {

    /**
     * Header widgets filled by addCircle. The comment rows use their own fields with the same ids
     * inside CommentViewHolder.
     */
    private View headerView;
    private ImageView avatarView;
    private TextView usernameText;
    private ImageView singleImageView;
    private MyGridView imageGrid;
    private TextView contentText;
    private TextView timeText;
    private TextView commentCountText;

    /**
     * momentId stays 0 when the extras lack homeland_id. momentId and fromPage are sent with the
     * detail request and with every comment post.
     */
    private int momentId;
    private EditText commentInput;
    private Button sendButton;
    private int fromPage;

    @Override
    public BasePresenter createPresenter() {
        return createHomePagePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeland_circle_detail);

    }

    private void bindHeaderViews(View headerView) {


        singleImageView = (ImageView) headerView.findViewById(R.id.iv_one);
        usernameText = (TextView) headerView.findViewById(R.id.tv_homelandcircle_username);
        imageGrid = (MyGridView) headerView.findViewById(R.id.myGridView_image);
        avatarView = (ImageView) headerView.findViewById(R.id.iv_homelandcircle_icon);
        contentText = (TextView) headerView.findViewById(R.id.tv_homelandcircle_content);
        timeText = (TextView) headerView.findViewById(R.id.tv_homelandcircle_time);

        commentCountText = (TextView) headerView.findViewById(R.id.tv_comment_count);

    }

    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("homeland_id")) {
            momentId = bundle.getInt("homeland_id");
            // Bundle.getInt returns 0 when fromPage is absent.
            fromPage = bundle.getInt("fromPage");
        }
    }


    public HomePagePresenter createHomePagePresenter() {
        return new HomePagePresenter(mContext);
    }

    @Override
    protected void findWidgets() {
        super.findWidgets();
        // dataList holds CommentsBean rows. addCircle later replaces it and showMessage appends to
        // it.
        dataList = new ArrayList<CommentsBean>();
        KeyboardUtils.hideKeyboard(mContext);
        // The recycler is passed as parent only to supply layout params; attach is false.
        // initComponent adds this view to the adapter, so it must be set here first.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.headerview_detail, pullRecycler, false);
        bindHeaderViews(headerView);
        commentInput = (EditText) findView(R.id.et_comment);
        sendButton = (Button) findView(R.id.btn_detail_send_comment);

    }


    @Override
    protected void initComponent() {
        super.initComponent();
        adapter.addHeaderView(headerView);
        // Both pull actions are off because comments arrive only through addCircle and
        // showMessage, and loadData does nothing.
        pullRecycler.setRefreshEnabled(false);
        pullRecycler.enableLoadMore(false);
        title.setText(getResources().getString(R.string.detail));


    }

    @Override
    protected void initListener() {
        super.initListener();
        sendButton.setOnClickListener(this);


    }

    /**
     * Starts the only network load this screen makes. createPresenter builds a HomePagePresenter,
     * so the cast holds.
     */
    @Override
    protected void asyncRetrive() {
        ((HomePagePresenter) presenter).loadDetail(momentId, fromPage);
    }

    @Override
    public PullRecycler createPullRecycler() {
        return (PullRecycler) findView(R.id.pullRecycler_comment);
    }

    @Override
    protected RecycleViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_comment_msg, parent, false);

        return new CommentViewHolder(v);
    }

    @Override
    public void loadData(int action) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btn_detail_send_comment:
                String comment = commentInput.getText().toString();
                // A blank comment is not sent; a hint toast is shown instead.
                if (StringUtils.isBlank(comment)) {
                    ToastUtils.showToastById(mContext, R.string.comment_tips);
                } else {
                    String encodeComment = "";
                    // Encoding turns spaces into + and non-ASCII characters into %XX bytes, so "hi
                    // there" becomes "hi+there", which URLDecoder turns back when the row is
                    // bound. UTF-8 is a charset every Java platform must support, so the catch
                    // does not leave the text empty in practice.
                    try {
                        encodeComment = URLEncoder.encode(comment, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ((HomePagePresenter) presenter).postComment(momentId, encodeComment, fromPage);
                }
                break;

        }
    }

    /**
     * Binds one comment row from dataList. Its widgets are separate from the activity's header
     * fields of the same names.
     */
    private class CommentViewHolder extends RecycleViewHolder {

        private ImageView avatarView;
        private TextView usernameText;
        private TextView timeText;
        private TextView contentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            usernameText = (TextView) itemView.findViewById(R.id.tv_homelandcircle_username);
            timeText = (TextView) itemView.findViewById(R.id.tv_homelandcircle_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_homelandcircle_content);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_homelandcircle_icon);
        }

        @Override
        public void bind(int position) {
            // position 0 is the header view
            CommentsBean item = (CommentsBean) dataList.get(position - 1);
            usernameText.setText(item.getUserName());
            String decodedContent = "";
            try {

                // Decoding reverses the encoding done before posting, so a row appended by
                // showMessage shows the text as typed.
                decodedContent = URLDecoder.decode(item.getContent(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            contentText.setText(decodedContent);
            timeText.setText(DateUtils.formatDate(item.getDt()));
            String imageUrl = item.getUserIcon();
            // error() puts in default_avater when the icon fails to load.
            Picasso.with(mContext).load(imageUrl).error(R.mipmap.default_avater).transform(new CircleTransform()).into(avatarView);
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    @Override
    public void showCircles(List<HomelandCircleBean> circles, int pullType) {

    }


    @Override
    public void onLoadFinished() {

    }

    /**
     * Fills the header from the loaded moment. Empty content is hidden; other content is decoded.
     * Images choose a layout by count: with none, both image views are hidden; with exactly one,
     * singleImageView is shown; with two or more, the grid is shown. For example, with 3 images a
     * tap on the second opens the pager at position 1.
     */
    @Override
    public void addCircle(HomelandCircleBean bean) {
        Picasso.with(mContext).load(bean.getUserIcon()).error(R.mipmap.default_avater).transform(new CircleTransform()).into(avatarView);
        usernameText.setText(bean.getUserName());
        timeText.setText(DateUtils.formatDate(bean.getDt()));
        if (!TextUtils.isEmpty(bean.getContent())) {
            contentText.setVisibility(View.VISIBLE);
            String decodedContent = "";
            try {
                decodedContent = URLDecoder.decode(bean.getContent(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            contentText.setText(decodedContent);
        } else {
            contentText.setVisibility(View.GONE);
        }
        List<HomelandCircleBean.ImagesBean> imagesBeanList = bean.getImages();
        int size = imagesBeanList.size();
        if (size > 0) {
            // originals keeps only non-blank URLs and is the list the image pager receives. With
            // one image, a tap opens it at index 0.
            final ArrayList<String> originals = new ArrayList<>();
            for (HomelandCircleBean.ImagesBean image : imagesBeanList) {
                if (!StringUtils.isBlank(image.getOriginal())) {
                    originals.add(image.getOriginal());
                }
            }
            if (size == 1) {
                imageGrid.setVisibility(View.GONE);
                singleImageView.setVisibility(View.VISIBLE);
                final String imageUrl = imagesBeanList.get(0).getOriginal();
                // A blank single URL leaves the view visible, with no image loaded and no click
                // listener.
                if (!StringUtils.isBlank(imageUrl)) {
                    Picasso.with(mContext).load(imageUrl).placeholder(R.mipmap.default_big_image)
                            .error(R.mipmap.default_big_image).into(singleImageView);
                    singleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppHelper.openImagePager(HomelandCircleDetailActivity.this, 0, originals);
                        }
                    });
                }

            } else {
                imageGrid.setVisibility(View.VISIBLE);
                singleImageView.setVisibility(View.GONE);
                ItemListAdapter<HomelandCircleBean.ImagesBean> imageItemListAdapter = new
                        ItemListAdapter<HomelandCircleBean.ImagesBean>(mContext, R.layout.item_homeland_image) {
                            @Override
                            public void bindView(ViewHolder holder, HomelandCircleBean.ImagesBean imagesBean, int position) {
                                holder.loadImage(R.id.iv_homeland_image, imagesBean.getOriginal(), R.mipmap.default_pic, R.mipmap.default_pic);
                            }
                        };
                // Each grid cell loads its image's original URL, with default_pic as placeholder
                // and error image.
                imageItemListAdapter.setItems(imagesBeanList);
                imageGrid.setAdapter(imageItemListAdapter);
                imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AppHelper.openImagePager(HomelandCircleDetailActivity.this,
                                position, originals);
                    }
                });
            }

        } else {
            imageGrid.setVisibility(View.GONE);
            singleImageView.setVisibility(View.GONE);
        }
        // Replaces the comment list with the moment's comments and redraws the rows. The cast
        // requires the returned list to be an ArrayList.
        dataList = (ArrayList<CommentsBean>) bean.getComments();
        adapter.notifyDataSetChanged();
        // The count comes from the loaded comments. For example, 5 comments in the reply fill
        // comment_count with 5.
        int commentSize = dataList.size();
        commentCountText.setText(String.format(getString(R.string.comment_count), commentSize));


    }

    @Override
    public void showLoading(String msg) {
        showDialog(msg);
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showToast(String msg) {
        // Every toast also closes the dialog, so handlers that only call showToast still end the
        // loading state.
        closeDialog();
        ToastUtils.showToast(mContext, msg);

    }

    @Override
    public void showMessage(String msg) {
        // append the just-posted comment locally
        CommentsBean bean = new CommentsBean();
        // msg is the encoded text passed to postComment; bind decodes it. The row is credited to
        // role's user name and avatar thumb, with the current time.
        bean.setContent(msg);
        bean.setDt(System.currentTimeMillis());
        bean.setUserName(role.getUserName());
        bean.setUserIcon(role.getAvatarThumb());
        dataList.add(bean);
        adapter.notifyDataSetChanged();
        // With the header at position 0, the last comment sits at adapter position
        // dataList.size(); for example, 4 comments fill positions 1 to 4.
        pullRecycler.recyclerView.smoothScrollToPosition(dataList.size());
        commentInput.setText("");
        KeyboardUtils.hideKeyboard(mContext, commentInput);

    }
}
