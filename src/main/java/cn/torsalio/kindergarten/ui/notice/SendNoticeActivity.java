/*
 * Screen for writing and sending a notice: text checked against a display-length limit, images
 * from the camera or an album picker, and receivers taken from a launch extra or from
 * SelectReceiversActivity. Sending checks content, length and receiver count, disables the send
 * button, compresses the chosen images to files and hands the first to SendNoticePresenter. Each
 * finished upload returns through onImageUploaded, which starts the next or calls publish once all
 * are done. The button is enabled again on error, or on success, which also clears the temp dir
 * and closes the screen.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Group;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.ui.homelandcircle.ImageGridAdapter;
import cn.torsalio.kindergarten.ui.homelandcircle.PickImageActivity;
import cn.torsalio.kindergarten.ui.homelandcircle.PublishView;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.BitmapUtils;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.ForceScrollEditText;
import cn.torsalio.kindergarten.widget.MyGridView;
import cn.torsalio.kindergarten.widget.callphone.SelectPicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SendNoticeActivity extends BaseMvpActivity implements View.OnClickListener,PublishView {
    /**
     * This limit is measured with StringUtils.getDisplayLength, not String.length(). The "/500"
     * of R.string.content_count must be changed along with it.
     */
    private static final int MAX_CONTENT_LENGTH = 500;

    /**
     * Request codes: 300 for the receiver picker, 200 for the album picker and the image pager;
     * the camera uses the literal 100 in takePhotoListener and onActivityResult.
     */
    private static final int SELECT_RECEIVERS_REQUEST = 300;

    private static final int PICK_ALBUM_REQUEST = 200;

    /**
     * Chosen image paths in display order, kept in step with imageAdapter's paths and compressed
     * at send time.
     */
    private ArrayList<String> imagePaths;

    /**
     * Scratch list holding only the latest camera shot, so one list can be appended to both
     * imagePaths and the adapter.
     */
    private ArrayList<String> capturedPaths;

    /**
     * File the camera writes to; set before the camera is launched and read back when result code
     * 100 arrives.
     */
    private String cameraImagePath;

    private SelectPicPopupWindow imagePickPopup;

    private LinearLayout choseReceiverLayout;

    private ForceScrollEditText contentEdit;

    private MyGridView imageGrid;

    private TextView receiverNameText;

    private TextView receiverCountText;

    private TextView senderNameText;

    private TextView textCountText;

    /**
     * Set by the text watcher; a send is refused while it is true.
     */
    private boolean contentOverLimit;

    private ImageGridAdapter imageAdapter;

    /**
     * Zero blocks sending; set to 1 by a launch extra or to the picker's receivers_count.
     */
    private int receiverCount;

    private ArrayList<ReceiverInfo> personalReceivers;

    private ArrayList<Group> groupReceivers;

    /**
     * Compressed copies of imagePaths, read by position as each upload completes.
     */
    private ArrayList<File> imageFiles;

    /**
     * Upload results in upload order, passed to sendNotice along with the two receiver lists.
     */
    private ArrayList<Image> uploadedImages;

    /**
     * Captured when send is tapped, so the text published after the uploads is the text as it was
     * at that moment.
     */
    private String noticeContent;

    @Override
    public BasePresenter createPresenter() {
        return createSendNoticePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists are created here so the setup methods that add to and read them find them
        // non-null.
        imagePaths = new ArrayList<>();
        capturedPaths = new ArrayList<>();
        uploadedImages = new ArrayList<>();
        groupReceivers = new ArrayList<>();
        personalReceivers = new ArrayList<>();
        setContentView(R.layout.activity_send_notice);
    }



    public SendNoticePresenter createSendNoticePresenter() {
        return new SendNoticePresenter(mContext);
    }

    @Override
    protected void findWidgets() {
        choseReceiverLayout = (LinearLayout) findView(R.id.ll_chose_receiver);

        receiverNameText = (TextView) findView(R.id.msg_notify_receiver_text_view);

        receiverCountText = (TextView) findView(R.id.receiver_count_text_view);

        textCountText = (TextView) findView(R.id.tv_text_count);

        contentEdit = (ForceScrollEditText) findView(R.id.et_notice_content);
        imageGrid = (MyGridView) findView(R.id.myGridView_send_notice);
        senderNameText = (TextView) findView(R.id.tv_sender_name);

    }

    @Override
    protected void initComponent() {

        title.setText(getString(R.string.send_notice));
        tv_right_text.setText(getString(R.string.send1));
        tv_right_text.setVisibility(View.VISIBLE);

        senderNameText.setText(role.getUserName());




        // 预先传入的单个接收人
        if (personalReceivers.size() > 0) {
            // Only the first entry is shown, with a count of 1, because getIntentData adds at most
            // one receiver.
            ReceiverInfo receiver = personalReceivers.get(0);
            receiverNameText.setText(receiver.getUserName());
            receiverCountText.setText(String.format(getString(R.string.receiver_count), 1));
        }

        TextWatcher contentWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is measured with StringUtils.getDisplayLength, so it can differ from the
                // character count. Example: at 503 the text becomes 503/500, the slash sits at
                // index 3, and only 503 is painted red.
                int contentLength = (int) StringUtils.getDisplayLength(contentEdit.getText().toString());
                String countText = contentLength+"/"+MAX_CONTENT_LENGTH;
                if (contentLength > MAX_CONTENT_LENGTH) {
                    int index = countText.indexOf("/");
                    SpannableStringBuilder style = new SpannableStringBuilder(countText);
                    //设置文字前景色
                    style.setSpan(new ForegroundColorSpan(Color.RED), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    //改为红色
                    textCountText.setText(style);
                    // The toast and the flag repeat on every edit while over the limit; dropping
                    // back to 500 or less clears the flag.
                    ToastUtils.showToastById(mContext, R.string.content_count_limit);
                    contentOverLimit = true;
                } else {
                    contentOverLimit = false;
                    textCountText.setText(String.format(getString(R.string.content_count),
                            contentLength));
                }
            }
        };

        contentEdit.addTextChangedListener(contentWatcher);

        imageAdapter = new ImageGridAdapter((Activity) mContext, R.layout.item_image);
        imageGrid.setAdapter(imageAdapter);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtils.hideKeyboard(SendNoticeActivity.this);
                int count = imageAdapter.getPaths().size();
                if (count < 9) {
                    // With fewer than 9 images, a tap on an empty grid or on position count (the
                    // slot after the last image) opens the camera/album popup, and a tap on an
                    // existing image opens the pager at that position; at 9 every tap opens the
                    // pager.
                    if (count == 0 || position == count) {
                        imagePickPopup = new SelectPicPopupWindow(SendNoticeActivity.this, takePhotoListener, pickAlbumListener);
                        imagePickPopup.showAtLocation((View) findViewById(R.id.ll_send_notice),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        // The pager returns under PICK_ALBUM_REQUEST, so its result replaces the
                        // selection the same way the album picker's does.
                        AppHelper.openImagePagerForResult(SendNoticeActivity.this, PICK_ALBUM_REQUEST, imagePaths,
                                position, 100);
                    }
                } else {
                    AppHelper.openImagePagerForResult(SendNoticeActivity.this, PICK_ALBUM_REQUEST, imagePaths,
                            position, 100);
                }
            }
        });
    }

    @Override
    protected void getIntentData() {
        // A single receiver may be passed in at launch; it sets receiverCount to 1 so the notice
        // can be sent without opening the picker.
        ReceiverInfo receiver = (ReceiverInfo) getIntent().getSerializableExtra("selected_personal_receivers");
        if (receiver != null) {
            personalReceivers.add(receiver);
            receiverCount = 1;
        }
    }

    @Override
    protected void initListener() {

        choseReceiverLayout.setOnClickListener(this);
        tv_right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_chose_receiver:
                // The shown receiver is cleared before the picker opens; the lists and
                // receiverCount change only when the picker returns RESULT_OK.
                receiverNameText.setText("");

                receiverCountText.setText(String.format(getString(R.string.receiver_count), 0));

                ActivityUtils.startActivityForResult(this, SelectReceiversActivity.class, SELECT_RECEIVERS_REQUEST);
                break;
            case R.id.tv_right_text:
                noticeContent = contentEdit.getText().toString();
                // Checks run in order: empty text with no images, then over the length limit, then
                // no receivers; each stops with a toast before the button is disabled.
                if (StringUtils.isBlank(noticeContent) && imagePaths.size() <= 0) {
                    ToastUtils.showToastById(mContext, R.string.send_tips);
                    return;
                }
                if (contentOverLimit) {
                    ToastUtils.showToastById(mContext, R.string.content_count_limit);
                    return;
                }
                if (receiverCount == 0) {
                    ToastUtils.showToastById(mContext, R.string.receiver_tips);
                    return;
                }


                // The button stays disabled until onPublishSuccess or onSendError enables it, so
                // another tap cannot start a parallel send.
                tv_right_text.setClickable(false);
                // A send after a failed one starts with no uploaded images.
                uploadedImages.clear();
                if (imagePaths.size() > 0) {
                    // Only the first file is uploaded here and onImageUploaded chains the rest;
                    // 400 is passed through to the presenter as the action.
                    imageFiles = BitmapUtils.compressImagesToFiles(mContext, imagePaths);
                    ((SendNoticePresenter)presenter).uploadImage(imageFiles.get(0),400);
                } else {
                    // With no images the notice is published at once with an empty image list.
                    publish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave all state as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // A camera shot is appended to the selection, and only when external storage is
                // mounted; otherwise it is not added and a toast is shown.
                if (FileCacheUtils.isExternalStorageMounted()){
                    capturedPaths.clear();
                    capturedPaths.add(cameraImagePath);
                    imagePaths.addAll(capturedPaths);
                    imageAdapter.addPaths(capturedPaths);
                }else{
                    ToastUtils.showToastById(mContext,R.string.no_sdCard);
                }
            } else if (requestCode == PICK_ALBUM_REQUEST) {
                // The album and pager results carry the full selection, so both lists are cleared
                // and refilled rather than appended to.
                imageAdapter.clearPaths();
                imagePaths.clear();
                ArrayList<String> albumSelectedPicture = data.getStringArrayListExtra("albumSelectedPicture");
                imagePaths.addAll(albumSelectedPicture);
                imageAdapter.addPaths(albumSelectedPicture);

            } else if (requestCode == PICK_ALBUM_REQUEST) {
                imagePaths = data.getStringArrayListExtra("albumSelectedPicture");
                imageAdapter.setPaths(imagePaths);
            }  else if (requestCode == SELECT_RECEIVERS_REQUEST) {
                Bundle bundle = data.getExtras();
                // The picker's result replaces any earlier pick, including the receiver passed in at launch.
                groupReceivers = new ArrayList<>();
                personalReceivers = new ArrayList<>();
                // The count comes from the bundle, not from the sizes of the lists read below.
                receiverCount = bundle.getInt("receivers_count");
                receiverCountText.setText(String.format(getString(R.string.receiver_count), receiverCount));
                if(bundle.containsKey("selected_group_receivers")) {
                    groupReceivers = (ArrayList<Group>) data.getSerializableExtra("selected_group_receivers");
                    final ArrayList<String> names = new ArrayList<>();
                    // Names are copied out for display and then set to null on the Group objects,
                    // so the groups sent by publish carry no name; personal receivers are handled
                    // the same way below.
                    for(Group group : groupReceivers) {
                        names.add(group.getGroupName());
                        group.setGroupName(null);
                    }
                    String groupNames = StringUtils.join(names);
                    receiverNameText.setText(groupNames);
                }
                if(bundle.containsKey("selected_personal_receivers")) {
                    personalReceivers = (ArrayList<ReceiverInfo>) data.getSerializableExtra("selected_personal_receivers");
                    ArrayList<String> names = new ArrayList<>();
                    for(ReceiverInfo receiverInfo : personalReceivers) {
                        names.add(receiverInfo.getUserName());
                        receiverInfo.setUserName(null);
                    }
                    String personalNames = StringUtils.join(names);
                    // When groups were also chosen, the personal names are appended after a comma;
                    // otherwise they replace the text.
                    if (groupReceivers.size() > 0) {
                        receiverNameText.append(","+personalNames);
                    } else {
                        receiverNameText.setText(personalNames);
                    }
                }

            }
        }
    }

    @Override
    public void onImageUploaded(int index, Image image) {
        // Trace with 3 files: the first upload reports index 1, so file 1 is uploaded; then index
        // 2 uploads file 2; index 3 is not below 3, so publish runs with three images.
        uploadedImages.add(image);
        if (index < imageFiles.size()) {
            ((SendNoticePresenter)presenter).uploadImage(imageFiles.get(index),400);
        } else {
            publish();
        }
    }

    /**
     * Sends with the time of this call, not of the tap, and with the receivers set by the latest
     * picker result or launch extra.
     */
    @Override
    public void publish() {

        ((SendNoticePresenter)presenter).sendNotice(noticeContent,uploadedImages,System.currentTimeMillis(),role.getUserName(),personalReceivers,groupReceivers);


    }


    @Override
    public void onPublishSuccess() {
        tv_right_text.setClickable(true);
        // 清空临时文件夹
        FileCacheUtils.clearTempDir(mContext);
        ToastUtils.showToastById(mContext, R.string.send_notice_succeed);
        finish();
    }

    @Override
    public void showLoading(String message) {
        // The message argument is not used; the dialog always shows R.string.load_ing, during
        // uploads as well.
        showDialog(getString(R.string.load_ing));
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void onSendError(String errMsg) {
        tv_right_text.setClickable( true);
        ToastUtils.showToast(mContext,errMsg);
    }


    private View.OnClickListener takePhotoListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View view) {
            imagePickPopup.dismiss();
            if (imagePaths.size() > 9) {
                ToastUtils.showToastById(mContext, R.string.msg_amount_limit);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name goes down to the millisecond, so each shot gets a file of its own.
                cameraImagePath = FileCacheUtils.getImageCacheDir(mContext) + File.separator
                        + DateUtils.formatDate(new Date().getTime(),
                        new SimpleDateFormat("yyyyMMddHHmmssSSS")) + ".jpg";
                File cameraFile = new File(cameraImagePath);
                // An empty file is created in advance; if that fails the trace is printed and the
                // camera is still launched with this path.
                if (!cameraFile.exists()) {
                    try {
                        cameraFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The camera writes to cameraImagePath and returns with code 100, which
                // onActivityResult handles.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, 100);
            }
        }
    };
    private View.OnClickListener pickAlbumListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View view) {
            imagePickPopup.dismiss();
            Bundle bundle = new Bundle();
            // The current selection goes out under the same key the result comes back in, together
            // with a maximum of 9.
            if (imagePaths != null && imagePaths.size() > 0) {
                bundle.putStringArrayList("albumSelectedPicture", imagePaths);
            }
            bundle.putInt("pictureMaxCount", 9);
            Intent intent = new Intent(mContext, PickImageActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, PICK_ALBUM_REQUEST);
        }
    };
}
