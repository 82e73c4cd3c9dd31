/*
 * Displays one post of the home feed and sends that post's like, unlike, comment and delete
 * requests. bind copies the item into the row's views, dropping likers and commenters that have no
 * name and URL-decoding the text. onClick then dispatches by view id. A like, unlike or comment
 * changes the bound HomelandCircleBean in memory once the server replies with state 1. It then
 * redraws the row through refreshRow, which finds the item's current place in circles. The
 * fragment's comment box, send button and loading dialog serve every row, so the row that last
 * opened the box receives the next send.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.bean.HomelandCircleBean;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.ArticleApi;
import cn.torsalio.kindergarten.network.api.MomentApi;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.AlertUtil;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.MyGridView;
import cn.torsalio.kindergarten.widget.recycle.BaseRecycleAdapter;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds one moment in the home feed. The feed's first row is a header, so adapter position N shows
 * item N - 1 of circles. Likes, comments and deletion act on that item and on the fragment's shared
 * comment box.
 */
public class HomelandCircleViewHolder extends RecycleViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * bind replaces this with the bound item's image list, and openImagePreview builds its URL
     * list from it.
     */
    protected List<HomelandCircleBean.ImagesBean> images = new ArrayList<>();
    /**
     * After bind this points at the bound item's comment list, so addComment and CommentAdapter
     * both work on that same list.
     */
    protected List<HomelandCircleBean.CommentsBean> comments = new ArrayList<>();
    /**
     * Held by reference from the constructor argument, so items the owner removes later are seen
     * by refreshRow's indexOf lookup.
     */
    protected ArrayList<HomelandCircleBean> circles;
    private Context context;
    private TextView likeCountView;
    private TextView username;
    private TextView content;
    private TextView time;
    private TextView delete;//删除
    /**
     * The bound item's likers once nameless entries are dropped. The like and unlike replies add
     * to or remove from this list and store it back in the bean.
     */
    private ArrayList<HomelandCircleBean.LikeUserBean> likeUsers;
    private TextView commentButton;
    private ImageView likeView;
    private TextView likeUsersView, commentView;
    /**
     * 0 means the current user has not liked the bound item and 1 means they have. A tap sends a
     * like only when this is 0.
     */
    private int likeState;
    private ImageView singleImageView;
    private View divider;
    private ImageView avatar;
    private MyGridView gridView;
    private TextView headerView;
    /**
     * The item this row shows. bind sets it, and every click handler and reply callback reads it.
     */
    private HomelandCircleBean currentBean;
    private Role role;
    private CommentAdapter commentAdapter;
    /**
     * The adapter position given to bind; refreshRow overwrites it with the item's current
     * position.
     */
    private int position;
    private final int MAX_COUNT = 6;
    /**
     * Sentinel index meaning the current user's like entry was not found.
     */
    private final int NONE = -1;
    private HomePageFragment fragment;
    private HomePagePresenter presenter;
    /**
     * The URL-encoded text of the last submitted comment. It is kept in a field so the success
     * callback can add that same text to the list.
     */
    private String encodedComment;
    public SparseArray<Integer> selectedPositions;
    private final int TYPE_ONE = 1;
    private final int TYPE_TWO = 2;
    private final int TYPE_THREE = 3;

    /**
     * Keeps the feed list, which arrives as a raw ArrayList, by reference. Every child view is
     * looked up once here, and bind only fills them in.
     */
    public HomelandCircleViewHolder(View convertView, HomePageFragment fragment, ArrayList circles, Role role, HomePagePresenter presenter) {
        super(convertView);
        this.circles = circles;
        this.context = fragment.context;
        this.fragment = fragment;
        this.role = role;
        this.presenter = presenter;
        this.username = (TextView) convertView.findViewById(R.id.tv_homelandcircle_username);
        this.content = (TextView) convertView.findViewById(R.id.tv_homelandcircle_content);
        this.time = (TextView) convertView.findViewById(R.id.tv_homelandcircle_time);
        this.delete = (TextView) convertView.findViewById(R.id.tv_delete_homelandcircle);
        this.commentButton = (TextView) convertView.findViewById(R.id.tv_comment_homelandcircle);
        this.likeView = (ImageView) convertView.findViewById(R.id.ib_like);
        this.likeUsersView = (TextView) convertView.findViewById(R.id.tv_like);
        this.likeCountView = (TextView) convertView.findViewById(R.id.tv_like_homelandcircle);
        this.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
        this.singleImageView = (ImageView) convertView.findViewById(R.id.iv_one);
        this.divider = convertView.findViewById(R.id.divider);
        this.avatar = (ImageView) convertView.findViewById(R.id.iv_homelandcircle_icon);
        this.gridView = (MyGridView) convertView.findViewById(R.id.myGridView_image);
    }

    /**
     * Must not be called for adapter position 0, because circles.get(-1) would throw.
     */
    @Override
    public void bind(int position) {
        // Stored when the row is bound; refreshRow recomputes it instead of relying on this value.
        this.position = position;
        //列表首项为头部，数据下标需减一
        currentBean = circles.get(position - 1);
        // The avatar is cropped round by CircleTransform, and default_avater shows while it loads.
        Picasso.with(context).load(currentBean.getUserIcon()).transform(new CircleTransform()).placeholder(R.mipmap.default_avater).into(avatar);
        this.username.setText(currentBean.getUserName());
        likeState = currentBean.getIsLike();
        likeUsers = currentBean.getLikeUsers();
        // Nameless likers are collected first and removed afterwards, because removing inside the
        // for-each loop would throw ConcurrentModificationException.
        ArrayList<HomelandCircleBean.LikeUserBean> likersToRemove = new ArrayList<>();
        for (HomelandCircleBean.LikeUserBean likeUser : likeUsers) {
            String userName = likeUser.getUserName();
            if (TextUtils.isEmpty(userName)) {
                likersToRemove.add(likeUser);
            }
        }
        if (likersToRemove.size() > 0) {
            likeUsers.removeAll(likersToRemove);
        }
        // The count and the name line both come from the filtered list. Three likers with one
        // nameless one show a count of 2 and two names.
        int likeCount = likeUsers.size();
        likeCountView.setText(likeCount + "");
        String timeText = DateUtils.formatTime(currentBean.getDt());
        time.setText(timeText);
        ArrayList<String> likerNames = new ArrayList<>();
        if (likeCount > 0) {
            likeUsersView.setVisibility(View.VISIBLE);
            for (HomelandCircleBean.LikeUserBean userBean : likeUsers) {
                String userName = userBean.getUserName();
                likerNames.add(userName);
            }
            // StringUtils.join turns the names into one line; the line is hidden when nobody is
            // left.
            likeUsersView.setText(StringUtils.join(likerNames));
        } else {
            likeUsersView.setVisibility(View.GONE);
        }
        comments = currentBean.getComments();
        //移除没有评论发表人的评论
        ArrayList<HomelandCircleBean.CommentsBean> commentsToRemove = new ArrayList<>();
        for (HomelandCircleBean.CommentsBean comment : comments) {
            String userName = comment.getUserName();
            if (TextUtils.isEmpty(userName)) {
                commentsToRemove.add(comment);
            }
        }
        if (commentsToRemove.size() > 0) {
            comments.removeAll(commentsToRemove);
        }
        images = currentBean.getImages();
        // Only 0 and 1 set the icon. Any other value leaves whatever icon the recycled row last
        // showed.
        if (likeState == 0) {
            likeView.setImageResource(R.mipmap.unlike);
        } else if (likeState == 1) {
            likeView.setImageResource(R.mipmap.like);
        }
        // The grid adapter is rebuilt on every bind. It loads each image's original URL, not its
        // thumb, with default_pic as both placeholder and error image.
        ItemListAdapter<HomelandCircleBean.ImagesBean> adapter = new ItemListAdapter<HomelandCircleBean.ImagesBean>(context, R.layout.item_homeland_image) {
            @Override
            public void bindView(ViewHolder holder, HomelandCircleBean.ImagesBean image, int position) {
                holder.loadImage(R.id.iv_homeland_image, image.getOriginal(), R.mipmap.default_pic, R.mipmap.default_pic);
            }
        };
        adapter.setItems(images);
        gridView.setAdapter(adapter);

        // Each comment becomes one line of name, full-width colon and decoded text. Two comments
        // therefore give "A：hi\nB：ok" once the last newline is cut.
        if (comments.size() > 0) {
            this.divider.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (HomelandCircleBean.CommentsBean comment : comments) {
                String decodedComment ="";
                // If decoding throws UnsupportedEncodingException, the line shows the name with
                // empty text.
                try {
                    decodedComment = URLDecoder.decode(comment.getContent(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append(comment.getUserName()).append("：").append(decodedComment).append("\n");
            }
            // Cuts the trailing newline. sb can't be empty here, because this branch has at least
            // one comment and each comment appends at least the colon and a newline.
            CharSequence sequence = sb.subSequence(0, sb.length() - 1);
            commentView.setText(sequence);
        } else {
            this.divider.setVisibility(View.GONE);
            commentView.setVisibility(View.GONE);
        }

        // Only the post's author, matched by user id, sees the delete button.
        if (currentBean.getUserId() == this.role.getUserId()) {
            this.delete.setVisibility(View.VISIBLE);
        } else {
            this.delete.setVisibility(View.GONE);
        }
        // Two or more images use the grid, exactly one uses the larger single ImageView, and none
        // hides both.
        int size = this.images.size();
        if (size > 1) {
            this.gridView.setVisibility(View.VISIBLE);
            this.singleImageView.setVisibility(View.GONE);
        } else {
            if (size == 1) {
                singleImageView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                Picasso.with(context).load(this.images.get(0).getOriginal()).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(singleImageView);
            } else {
                singleImageView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
            }
        }
        // The listeners are set again on each bind. The handlers read currentBean when tapped, so
        // they act on the item bound most recently.
        this.gridView.setOnItemClickListener(this);
        singleImageView.setOnClickListener(this);
        this.commentButton.setOnClickListener(this);
        this.likeView.setOnClickListener(this);
        this.delete.setOnClickListener(this);

        String articleContent = currentBean.getContent();

        // Empty content hides the text view. Non-empty content is URL-decoded first, and a
        // decoding failure shows an empty string.
        if (!TextUtils.isEmpty(articleContent)) {
            String decodedContent ="";
            try {
               decodedContent =  URLDecoder.decode(articleContent, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            content.setText(decodedContent);
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Whole-row clicks do nothing; taps reach the listeners of the individual views.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * CommentAdapter calls this for each comment row; it inflates item_comment into the given
     * parent without attaching it.
     */
    protected RecycleViewHolder createCommentHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }


    /**
     * A tap on a grid cell opens the preview at that image's index in images.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openImagePreview(position);
    }


    @Override
    public void onClick(View view) {
        // Only the single image, the like button, the comment button and the delete button are
        // given this listener in bind.
        switch (view.getId()) {
            case R.id.iv_one:
                // With exactly one image, that image is index 0 of images.
                openImagePreview(0);
                break;
            case R.id.ib_like://点赞或取消点赞
                // A tap toggles the like. likeState 0 sends 1 to like; any other state sends 0 to
                // unlike.
                int id = currentBean.getId();
                if (likeState == 0) {
                    MomentApi.getInstance().likeMoment(context, id, 1, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
                    }) {
                        @Override
                        public void onSuccess(int code, BaseResponse response) {
                            handleResponse(code, response);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            fragment.showLoading(context.getString(R.string.load_ing));
                        }

                        public void handleResponse(int code, BaseResponse baseResponse) {
                            // The loading dialog opened in onStart is closed before the state
                            // check, so it closes on both outcomes.
                            fragment.hideLoading();
                            if (baseResponse.getState() == 1) {
                                fragment.showError(context.getString(R.string.like_succeed));
                                // On state 1 the icon, likeState and the bean are updated in place
                                // with a new entry for the current user, instead of the feed being
                                // reloaded.
                                likeView.setImageResource(R.mipmap.like);
                                likeState = 1;
                                likeUsersView.setVisibility(View.VISIBLE);
                                HomelandCircleBean.LikeUserBean likeUserBean = new HomelandCircleBean.LikeUserBean();
                                likeUserBean.setUserName(role.getUserName());
                                likeUserBean.setUserId(role.getUserId());
                                currentBean.setIsLike(1);
                                likeUsers.add(likeUserBean);
                                currentBean.setLikeUsers(likeUsers);
                                refreshRow();
                            } else {
                                fragment.showError(baseResponse.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            fragment.hideLoading();
                            fragment.showError(context.getString(R.string.toast_request_fail));
                        }

                    });
                } else {
                    MomentApi.getInstance().likeMoment(context, id, 0, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
                    }) {
                        @Override
                        public void onSuccess(int code, BaseResponse response) {
                            handleResponse(code, response);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            fragment.showLoading(context.getString(R.string.load_ing));
                        }

                        // Mirrors the like reply: it closes the dialog first and changes local
                        // state only on state 1.
                        public void handleResponse(int code, BaseResponse baseResponse) {
                            fragment.hideLoading();
                            if (baseResponse.getState() == 1) {
                                likeState = 0;
                                fragment.showError(context.getString(R.string.unlike_succeed));
                                likeView.setImageResource(R.mipmap.unlike);

                                // Finds the current user's entry by both id and name. Without one,
                                // no entry is removed.
                                int removeIndex = NONE;
                                for (int i = 0; i < likeUsers.size(); i++) {
                                    HomelandCircleBean.LikeUserBean likeUserBean = likeUsers.get(i);
                                    if (role.getUserId() == likeUserBean.getUserId() && role.getUserName().equals(likeUserBean.getUserName())) {
                                        removeIndex = i;
                                        break;
                                    }
                                }
                                // The bean's like flag is cleared even when no matching entry was
                                // found.
                                currentBean.setIsLike(0);
                                if (removeIndex != NONE) {
                                    likeUsers.remove(removeIndex);
                                }
                                currentBean.setLikeUsers(likeUsers);
                                refreshRow();
                            } else {
                                fragment.showError(baseResponse.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            fragment.hideLoading();
                            fragment.showError(context.getString(R.string.toast_request_fail));
                        }
                    });
                }
                break;
            case R.id.tv_comment_homelandcircle:
                // Opens the shared comment bar and raises the keyboard on its edit text.
                fragment.commentLayout.setVisibility(View.VISIBLE);
                KeyboardUtils.showSoftInput(context, fragment.commentEdit);
                // The shared send button and the Enter key of the fragment's one comment box are
                // pointed at this row each time its comment button is tapped, so the tapped item
                // receives the comment.
                fragment.sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitComment();
                    }
                });
                // Asks the keyboard for a send action. The key listener below reacts only when
                // Enter is released, so one press sends once; other keys are passed on by
                // returning false.
                fragment.commentEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
                fragment.commentEdit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                            submitComment();
                            return true;
                        }
                        return false;
                    }
                });
                break;
            case R.id.tv_delete_homelandcircle:
                // Asks for confirmation first. The cancel button only dismisses the dialog, and
                // the dismiss listener does nothing.
                AlertUtil.showDialog(context, "", "确定删除吗?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when the user confirms, not taken from bind.
                        int adapterPosition = getAdapterPosition();
                        LogUtils.d("HomelandCircleViewHolder", "家园圈移除了adapterPosition:" + adapterPosition);
                        // The row is removed right after the delete request is sent, without
                        // waiting for its reply.
                        presenter.deleteTopic(currentBean.getId());
                        fragment.removeItem(adapterPosition);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                break;
        }
    }

    /**
     * Sends the text in the shared comment box for currentBean. Blank input only shows a toast.
     * Other text is URL-encoded as UTF-8 before it is sent.
     */
    private void submitComment() {
        String comment = fragment.commentEdit.getText().toString();
        if (!StringUtils.isBlank(comment)) {
            encodedComment = "";
            try {
                encodedComment = URLEncoder.encode(comment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ArticleApi.getInstance().commentArticle(context, currentBean.getId(), encodedComment, 100, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
            }) {
                @Override
                public void onSuccess(int code, BaseResponse response) {
                    handleResponse(code, response);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    fragment.showLoading(context.getString(R.string.load_ing));
                }

                public void handleResponse(int code, BaseResponse baseResponse) {
                    fragment.hideLoading();
                    if (baseResponse.getState() == 1) {
                        ToastUtils.showToastById(context, R.string.comment_succeed);
                        // The encoded form is stored, which matches the server data that bind
                        // decodes.
                        addComment(encodedComment);
                        // Clearing the box and hiding the bar and keyboard happen only on success,
                        // so a rejected comment stays editable.
                        fragment.commentEdit.setText("");
                        fragment.commentLayout.setVisibility(View.GONE);
                        KeyboardUtils.hideSoftInput(context, fragment.commentEdit);
                    } else {
                        fragment.showError(baseResponse.getMsg());
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // A transport failure leaves the text in the box as well.
                    fragment.hideLoading();
                    fragment.showError(context.getString(R.string.toast_request_fail));
                }
            });
        } else {
            ToastUtils.showToast(context, "评论内容不能为空");
        }
    }


    /**
     * Builds the URL list from every image so the pager can swipe between them, starting at
     * position.
     */
    private void openImagePreview(int position) {
        ArrayList<String> list = new ArrayList<>();
        for (HomelandCircleBean.ImagesBean image : images) {
            list.add(image.getOriginal());
        }
        // The context is the fragment's host activity (MainActivity).
        AppHelper.openImagePager((Activity) context, position, list);
    }

    /**
     * 评论成功后添加一条评论并刷新列表
     *
     * @param content
     */
    public void addComment(String content) {
        // The new entry carries the user's name and avatar thumb but no user id.
        HomelandCircleBean.CommentsBean commentsBean = new HomelandCircleBean.CommentsBean();
        commentsBean.setContent(content);
        commentsBean.setUserName(role.getUserName());
        commentsBean.setUserIcon(role.getAvatarThumb());
        comments.add(commentsBean);
        // The entry is appended to the bean's list, so the redraw shows it as the last line.
        currentBean.setComments(comments);
        refreshRow();
    }

    /**
     * Redraws this row from currentBean, which the list holds itself. The row is looked up now
     * (the same position - 1 mapping as in bind), because posts above may have been removed since
     * it was bound.
     */
    private void refreshRow() {
        // indexOf returns -1 when the item is no longer in circles, which gives 0 and skips the
        // update. Otherwise list index 2, for example, maps to adapter row 3.
        position = circles.indexOf(currentBean) + 1;
        if (position != 0) {
            fragment.adapter.notifyItemChanged(position);
        }
    }

    /**
     * Reads the holder's current comments field, which points at the bound item's list after
     * bind.
     */
    public class CommentAdapter extends BaseRecycleAdapter {
        @Override
        protected RecycleViewHolder createHolder(ViewGroup parent, int viewType) {
            return createCommentHolder(parent, viewType);
        }

        @Override
        protected int getDataCount() {
            // A null comments list counts as zero rows.
            return comments != null ? comments.size() : 0;
        }

        @Override
        protected int getItemType(int position) {
            // All comment rows share one view type.
            return 0;
        }
    }

    /**
     * Row for a single comment in CommentAdapter, read from the outer holder's comments list.
     */
    public class CommentViewHolder extends RecycleViewHolder {
        private TextView commentUser, commentContent;

        public CommentViewHolder(View view) {
            super(view);
            this.commentUser = (TextView) view.findViewById(R.id.tv_comment_username);
            this.commentContent = (TextView) view.findViewById(R.id.tv_comment_content);
        }

        @Override
        public void bind(int position) {
            // Shows the content as stored, without the URL decoding that bind applies.
            HomelandCircleBean.CommentsBean commentBean = comments.get(position);
            // Here the name is followed by an ASCII colon, unlike the full-width colon in bind's
            // combined text.
            this.commentUser.setText(commentBean.getUserName() + ":");
            this.commentContent.setText(commentBean.getContent());
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }
}
