/*
 * Binds one lesson plan entry from the activity's shared lesson list into a recycled row and
 * handles the row's taps. bind reads the lesson at a position, drops likers and comments without
 * user names, then fills in author, date, decoded text, like state, comment lines and either one
 * image or an image grid. Like and comment taps go through ArticleApi callbacks, and delete goes
 * through the presenter. On success the like and comment handlers change the lesson object itself
 * and call refreshRow, which asks the activity's adapter to redraw the row, so the next bind shows
 * the change. The comment bar, loading indicator and adapter belong to the activity and are shared
 * by all rows.
 */
package cn.torsalio.kindergarten.ui.lessonplan;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.network.api.ArticleApi;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.base.ItemListAdapter;
import cn.torsalio.kindergarten.base.ViewHolder;
import cn.torsalio.kindergarten.bean.LessonBean;
import cn.torsalio.kindergarten.bean.Role;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.AlertUtil;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.widget.MyGridView;
import cn.torsalio.kindergarten.widget.recycle.RecycleViewHolder;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements both click interfaces so one holder listens to the row's buttons and to taps on grid
 * images. The fields below cache what was bound last and are read later by the click handlers and
 * request callbacks.
 */
class LessonPlanViewHolder extends RecycleViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Index the row was bound at; refreshRow overwrites it with the lesson's current index in the
     * list.
     */
    private int position;//第几条
    private List<LessonBean.ImagesBean> images;
    private LessonBean lesson;
    protected List<LessonBean.CommentsBean> comments;
    private Context context;
    /**
     * The like tap handles two cases: 0 sends a like, and any other value sends an unlike. The
     * like and unlike callbacks update it, so repeated taps toggle.
     */
    private int isLike;//当前用户是否对此文章点赞
    private Role role;
    /**
     * Set by sendComment and read later by its response callback, which stores this URL-encoded
     * text as the new comment.
     */
    private String encodedComment;
    private ArrayList<LessonBean.LikeUserBean> likeUsers;
    private LessonPlanPresenter presenter;
    private LessonPlanActivity activity;
    /**
     * The activity's list, whose indices refreshRow uses as adapter positions when asking for a
     * redraw.
     */
    private ArrayList<LessonBean> lessons;

    private ImageView iconView;//头像
    private TextView nameView;//用户昵称
    private TextView timeView;//发布日期
    private TextView contentView;//文章内容
    private TextView commentButton;//底部评论按钮
    private TextView deleteView;//删除按钮
    private TextView likeCountView;//点赞人数
    private ImageView likeButton;//点赞按钮
    private ImageView singleImageView;//单张图片
    private MyGridView imageGrid;//多张图片
    private TextView likeUsersView;//点赞用户
    private View dividerView;
    private TextView commentsView;
    /**
     * Passed through unchanged to every like, comment and delete request.
     */
    private int listType;

    /**
     * Looks up each child view once per holder; bind later changes only their content, visibility
     * and listeners. context comes from the activity's mContext, which previewImage casts to
     * BaseActivity.
     */
    public LessonPlanViewHolder(View itemView, LessonPlanActivity activity, ArrayList lessons, Role role, LessonPlanPresenter presenter, int type) {
        super(itemView);
        this.role = role;
        this.context = activity.mContext;
        this.activity = activity;
        this.lessons = lessons;
        this.presenter = presenter;
        listType = type;

        nameView = (TextView) itemView.findViewById(R.id.tv_lessonplan_username);
        iconView = (ImageView) itemView.findViewById(R.id.iv_lessonplan_icon);
        timeView = (TextView) itemView.findViewById(R.id.tv_lessonplan_time);
        contentView = (TextView) itemView.findViewById(R.id.tv_lessonplan_content);
        commentButton = (TextView) itemView.findViewById(R.id.tv_comment_lessonplan);
        deleteView = (TextView) itemView.findViewById(R.id.tv_delete_lessonplan);
        likeCountView = (TextView) itemView.findViewById(R.id.tv_like_lessonplan);
        likeButton = (ImageView) itemView.findViewById(R.id.ib_like);
        singleImageView = (ImageView) itemView.findViewById(R.id.iv_one);
        imageGrid = (MyGridView) itemView.findViewById(R.id.myGridView_image);
        likeUsersView = (TextView) itemView.findViewById(R.id.tv_like);
        dividerView = itemView.findViewById(R.id.divider);
        commentsView = (TextView) itemView.findViewById(R.id.tv_comment);
    }

    /**
     * Runs on every reuse of the holder, so each view's visibility is set in both branches; a view
     * left untouched would keep the previous lesson's state.
     */
    @Override
    public void bind(int position) {
        this.position = position;
        lesson = lessons.get(position);
        images = lesson.getImages();
        int imagesSize = images.size();
        comments = lesson.getComments();
        this.isLike = lesson.getIsLike();
        likeUsers = lesson.getLikeUsers();
        // Entries are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException. Dropping nameless likers keeps the
        // count and the name line in agreement: three likers with one blank name show 2 and two
        // names.
        ArrayList<LessonBean.LikeUserBean> likersToRemove = new ArrayList<>();
        for(LessonBean.LikeUserBean likeUserBean : likeUsers){
            if(TextUtils.isEmpty(likeUserBean.getUserName())){
                likersToRemove.add(likeUserBean);
            }
        }
        if(likersToRemove.size() > 0){
            likeUsers.removeAll(likersToRemove);
        }
        int likeUsersSize = likeUsers.size();//赞用户
        // Comments without a user name are removed the same way, so they are neither counted nor
        // shown.
        ArrayList<LessonBean.CommentsBean> commentsToRemove = new ArrayList<>();
        for(LessonBean.CommentsBean commentsBean : comments){
            if(TextUtils.isEmpty(commentsBean.getUserName())){
                commentsToRemove.add(commentsBean);
            }
        }
        if(commentsToRemove.size() > 0){
            comments.removeAll(commentsToRemove);
        }
        nameView.setText(lesson.getUserName());
        timeView.setText(DateUtils.formatDate(lesson.getDt()));
        // Loads the author's avatar cropped by CircleTransform, showing the default avatar until
        // it arrives.
        Picasso.with(context).load(lesson.getUserIcon())
                .transform(new CircleTransform())
                .placeholder(R.mipmap.default_avater)
                .into(iconView);

        String articleContent = lesson.getContent();
        // Content arrives URL-encoded and is decoded before display, so "a+b%21" shows as "a b!".
        // Empty or null content hides the text view instead.
        if(!TextUtils.isEmpty(articleContent)){
            String content = "";
            try {
                content = URLDecoder.decode(articleContent,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }else{
            contentView.setVisibility(View.GONE);
        }
        // The count comes from the filtered list, so it can be lower than the number of likers the
        // lesson arrived with.
        likeCountView.setText(likeUsersSize + "");
        ArrayList<String> list = new ArrayList<>();
        if(likeUsersSize > 0){
            likeUsersView.setVisibility(View.VISIBLE);
            for (LessonBean.LikeUserBean likeUser : likeUsers) {
                list.add(likeUser.getUserName());
            }
            likeUsersView.setText(StringUtils.join(list));
        }else{
            likeUsersView.setVisibility(View.GONE);
        }
        // Values other than 0 or 1 leave whatever icon the recycled view already had.
        if (isLike == 0) {
            likeButton.setImageResource(R.mipmap.unlike);
        } else if (isLike == 1) {
            likeButton.setImageResource(R.mipmap.like);
        }
        int commentSize = comments.size();
        if(commentSize > 0){
            commentsView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            // Each comment becomes one line "name：text" ending in a newline, and subSequence then
            // drops the last newline. With comments from A and B, "A：hi\nB：ok\n" becomes
            // "A：hi\nB：ok"; this branch needs at least one comment, so the length is never zero.
            StringBuilder sb = new StringBuilder();
            for (LessonBean.CommentsBean commentsBean : comments) {
                String decodedComment = "";
                try {
                    decodedComment = URLDecoder.decode(commentsBean.getContent(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sb.append(commentsBean.getUserName()).append("：").append(decodedComment).append("\n");
            }
            CharSequence text = sb.subSequence(0, sb.length()-1);
            commentsView.setText(text);
        }else{
            commentsView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        // Listeners are set again on each bind; they act on the fields just assigned, so a
        // recycled holder reports taps for its new lesson.
        deleteView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        singleImageView.setOnClickListener(this);
        imageGrid.setOnItemClickListener(this);

        //动态适配图片数量
        ItemListAdapter<LessonBean.ImagesBean> imageAdapter = new ItemListAdapter<LessonBean.ImagesBean>(context, R.layout.item_homeland_image) {
            @Override
            public void bindView(ViewHolder helper, LessonBean.ImagesBean item, int position) {
                helper.loadImage(R.id.iv_homeland_image, item.getOriginal(),R.mipmap.default_pic, R.mipmap.default_pic);
            }
        };
        imageAdapter.setItems(images);
        imageGrid.setAdapter(imageAdapter);
        // Only the lesson's author sees the delete button.
        if(lesson.getUserId() == role.getUserId()){
            deleteView.setVisibility(View.VISIBLE);
        }else{
            deleteView.setVisibility(View.GONE);
        }
        // More than one image shows the grid, exactly one shows the single view loaded directly
        // with Picasso, and none hides both; for example 3 images give the grid and 1 gives the
        // single view.
        if (imagesSize > 1) {
            imageGrid.setVisibility(View.VISIBLE);
            singleImageView.setVisibility(View.GONE);
        } else if (imagesSize == 1) {
            singleImageView.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
            Picasso.with(context).load(images.get(0).getOriginal()).placeholder(R.mipmap.default_pic).error(R.mipmap.default_pic).into(singleImageView);
        } else {
            singleImageView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * Dispatches on the id of the tapped view: delete, comment, like or the single image.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_delete_lessonplan) {
            String title = "";
            String ok = "确定";
            String cancel = "取消";
            // Nothing is deleted until the confirm button is pressed; the cancel button only
            // dismisses the dialog.
            AlertUtil.showDialog(context, title, "确定删除吗?", ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index is read when the user confirms, not when the dialog
                            // opened, so it reflects rows removed in between. The presenter gets
                            // the lesson id and list type, while the activity removes the row at
                            // that index.
                            int index = getAdapterPosition();
                            LogUtils.d("LessonPlanViewHolder", "课程计划移除了adapterPosition:" + index);
                            presenter.deleteLesson(lesson.getId(), listType);
                            activity.removeItem(index);
                        }
                    }, cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
        } else if (vId == R.id.tv_comment_lessonplan) {
            // Shows the activity's comment bar and opens the keyboard on its input.
            activity.commentLayout.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(context, activity.commentInput);
            // The comment input and send button belong to the activity and are shared by every
            // row; both are re-pointed at this row on every tap of the comment button, so the
            // comment goes to this row's lesson.
            activity.sendCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendComment();
                }
            });
            // Labels the keyboard's action key as send; the sending itself is done by the key
            // listener below.
            activity.commentInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
            // Reacts only to the Enter key's up event, so one press sends one comment, and returns
            // true to consume it; other keys pass through.
            activity.commentInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isOk = false;
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        sendComment();
                        isOk = true;
                    }
                    return isOk;
                }
            });
        } else if (vId == R.id.ib_like) {
            // isLike is read at tap time and chooses the second argument to likeArticle: 1 to
            // like, 0 to unlike.
            int articleId = lesson.getId();
            if (isLike == 0) {//点赞
                ArticleApi.getInstance().likeArticle(context, articleId, 1, listType, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
                }) {
                    @Override
                    public void onSuccess(int code, BaseResponse response) {
                        handleResponse( code,response);
                    }

                    // A loading indicator is shown when the request starts; the success and
                    // failure paths both dismiss it.
                    @Override
                    public void onStart(){
                        super.onStart();
                        activity.showLoading(context.getString(R.string.load_ing));
                    }

                    public void handleResponse(int code, BaseResponse response) {
                        activity.dismissLoading();
                        // State 1 means success; any other state only shows the response's message
                        // and changes nothing locally. On success the current user is appended to
                        // likeUsers and the flag is set on the lesson, then refreshRow redraws the
                        // row so bind recomputes the count and names.
                        if (response.getState() == 1) {
                            activity.showMessage(context.getString(R.string.like_succeed));
                            likeButton.setImageResource(R.mipmap.like);
                            isLike = 1;
                            likeUsersView.setVisibility(View.VISIBLE);
                            LessonBean.LikeUserBean likeUser = new LessonBean.LikeUserBean();
                            likeUser.setUserName(role.getUserName());
                            likeUser.setUserId(role.getUserId());
                            lesson.setIsLike(isLike);
                            likeUsers.add(likeUser);
                            lesson.setLikeUsers(likeUsers);
                            refreshRow();
                        } else {
                            activity.showMessage(response.getMsg());
                        }
                    }

                    // A failed request leaves the like state unchanged and shows a generic error.
                    @Override
                    public void onFailure(Throwable e) {
                        activity.dismissLoading();
                        activity.showMessage(context.getString(R.string.toast_request_fail));
                    }
                });
            } else {//取消点赞
                ArticleApi.getInstance().likeArticle(context, articleId, 0, listType, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
                }) {
                    @Override
                    public void onSuccess(int code, BaseResponse response) {
                        handleResponse( code,response);
                    }

                    @Override
                    public void onStart(){
                        super.onStart();
                        activity.showLoading(context.getString(R.string.load_ing));
                    }

                    public void handleResponse(int code, BaseResponse response) {
                        activity.dismissLoading();
                        // On success the flag is cleared on the lesson and the user's entry is
                        // removed by position before the row is redrawn.
                        if (response.getState() == 1) {
                            activity.showMessage(context.getString(R.string.unlike_succeed));
                            likeButton.setImageResource(R.mipmap.unlike);
                            isLike = 0;
                            int index = -1;
                            Iterator<LessonBean.LikeUserBean> iterator = likeUsers.iterator();
                            // Finds the current user's entry by both id and name. If nothing
                            // matches, index stays -1 and no entry is removed.
                            for(int i = 0 ; i < likeUsers.size();i++){
                                // next() is called once per loop turn, keeping the iterator in
                                // step with i, so i is the list position of the entry being
                                // checked.
                                LessonBean.LikeUserBean next = iterator.next();
                                if( role.getUserId() == next.getUserId() && role.getUserName().equals(next.getUserName())){
                                    index = i;
                                    break;
                                }
                            }
                            lesson.setIsLike(isLike);
                            if (index != -1) {
                                // index is an int, so this is remove(int), removing by position
                                // rather than by object.
                                likeUsers.remove(index);
                            }
                            lesson.setLikeUsers(likeUsers);
                            refreshRow();
                        } else {
                            activity.showMessage(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        activity.dismissLoading();
                        activity.showMessage(context.getString(R.string.toast_request_fail));
                    }
                });
            }
        } else if(vId == R.id.iv_one){//预览图片
           // The single view shows images.get(0), so the pager opens at index 0.
           previewImage(0);
        }
    }

    /**
     * Reads the activity's shared input and posts it as a comment on the lesson this holder was
     * last bound to.
     */
    private void sendComment() {
        String inputComment = activity.commentInput.getText().toString();
        encodedComment = "";
        try {
            // The text is URL-encoded before sending, for example "a&b" becomes "a%26b". The
            // encoded form is kept in the field for the callback.
            encodedComment = URLEncoder.encode(inputComment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Blank input sends no request and only shows a toast, though the encoding above has
        // already run.
        if (!StringUtils.isBlank(inputComment)) {
            ArticleApi.getInstance().commentArticle(context,lesson.getId(), encodedComment,listType, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
            }) {
                @Override
                public void onSuccess(int code, BaseResponse response) {
                    handleResponse( code,response);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    activity.showLoading("正在发送评论");
                }

                public void handleResponse(int code, BaseResponse response) {
                    activity.dismissLoading();
                    if (response.getState() == 1) {
                        activity.showMessage(context.getString(R.string.comment_succeed));
                        // The stored text stays URL-encoded, matching server data, because
                        // bind decodes every comment before showing it. For example, "a b" is
                        // sent and kept as "a+b" and displayed again as "a b".
                        addComment(encodedComment);
                        // The keyboard is hidden, the bar closed and the input cleared only on
                        // success; after a failure or an error state the typed text stays for
                        // another try.
                        KeyboardUtils.hideKeyboard(context, activity.commentInput);
                        activity.commentLayout.setVisibility(View.GONE);
                        activity.commentInput.setText("");
                    } else {
                        activity.showMessage(response.getMsg());
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    activity.dismissLoading();
                    activity.showMessage(context.getString(R.string.toast_request_fail));
                }
            });
        } else {
            ToastUtils.showToast(context,"评论内容不能为空");
        }
    }

    /**
     * Appends a comment by the current user to the bound lesson and redraws the row. The user name
     * must be non-empty, or the next bind drops the comment as nameless, and the content must be
     * URL-encoded, because bind decodes it.
     */
    public void addComment(String comment) {
        LessonBean.CommentsBean commentsBean = new LessonBean.CommentsBean();
        commentsBean.setContent(comment);
        commentsBean.setUserName(role.getUserName());
        commentsBean.setUserIcon(role.getAvatarThumb());
        comments.add(commentsBean);
        lesson.setComments(comments);
        refreshRow();
    }

    /**
     * Redraws this row from the changed lesson, which the shared list holds itself. Its index is
     * looked up now, because rows above may have been removed since this one was bound.
     */
    private void refreshRow() {
        // indexOf returns -1 when the lesson is no longer in the list, for example if it was
        // deleted while a request was running; then nothing is redrawn.
        position = lessons.indexOf(lesson);
        if (position != -1) {
            activity.adapter.notifyItemChanged(position);
        }
    }

    /**
     * Grid taps open the pager at the tapped image; the grid's adapter was given the same images
     * list, so positions match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        previewImage(position);
    }

    /**
     * Collects the original-size URL of each image in order and opens the pager at position.
     * context must be a BaseActivity, or the cast throws ClassCastException.
     */
    private void previewImage(int position){
        ArrayList<String> imageUrls = new ArrayList<>();
        for(LessonBean.ImagesBean imagesBean : images){
            imageUrls.add(imagesBean.getOriginal());
        }
        AppHelper.openImagePager((BaseActivity) context, position , imageUrls);
    }
}
