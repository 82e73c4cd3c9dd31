/*
 * Composes a post with text, images and target classes and sends it through
 * HomelandCirclePresenter. fromPage comes from the intent, is 100 by default, and picks the title
 * and whether an SMS flag can go out. Images come from the camera or from PickImageActivity into
 * imagePaths and the grid adapter, and class ids come back from SelectClassActivity. Send checks
 * the input, then either publishes at once or compresses the images and uploads them one by one.
 * Each onImageUploaded starts the next upload, and the last one calls publish. The presenter ends
 * the send through onPublishSuccess, onSendError or hideLoading.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.PermissionsChecker;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.BitmapUtils;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.KeyboardUtils;
import cn.torsalio.kindergarten.utils.PermissionHelper;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.widget.ForceScrollEditText;
import cn.torsalio.kindergarten.widget.MyGridView;
import cn.torsalio.kindergarten.widget.callphone.SelectPicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SendHomelandCircleActivity extends BaseMvpActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PublishView {
    /**
     * Request codes: the album picker and the image pager share 200 and the class picker uses 300,
     * while the camera uses the literal 100 in takePhotoListener and onActivityResult.
     */
    private static final int REQUEST_ALBUM = 200;
    private static final int REQUEST_SELECT_CLASS = 300;
    /**
     * Upper bound on the display length of the text, checked by the text watcher.
     */
    private static final int MAX_CONTENT_LENGTH = 500;
    private static final int CODE_NONE = 0;

    private MyGridView imageGrid;
    private ForceScrollEditText contentEdit;
    private TextView wordCountView;
    private TextView selectedClassView;
    private TextView selectedClassCountView;
    private LinearLayout sendToLayout;
    private CheckBox smsCheckBox;
    private ImageGridAdapter imageAdapter;
    /**
     * File the camera was told to write to; it is set just before the camera starts and read back
     * when result 100 arrives.
     */
    private String cameraImagePath;
    private SelectPicPopupWindow pickDialog;
    /**
     * Paths of the chosen images in display order, updated together with the grid adapter's path
     * list on each result.
     */
    private ArrayList<String> imagePaths;
    /**
     * Reused as a one-item list to hand the camera image to both imagePaths and the adapter.
     */
    private ArrayList<String> albumPaths;
    /**
     * Server records of the uploaded images, emptied at the start of each send and filled by
     * onImageUploaded in upload order.
     */
    private ArrayList<Image> imageFiles;
    private ArrayList<String> selectedClassIds;
    private int fromPage;
    /**
     * 1 when the SMS box is checked, else 0, set by onCheckedChanged.
     */
    private int smsFlag;
    private String content;
    /**
     * Set by the text watcher when the text passes MAX_CONTENT_LENGTH; onClick refuses to send
     * while it is true.
     */
    private boolean contentOverLimit;
    /**
     * Compressed copies of imagePaths made on Send; onImageUploaded walks through them by index.
     */
    private ArrayList<File> compressedFiles;
    private PermissionsChecker permissionsChecker;

    @Override
    public BasePresenter createPresenter() {
        return createHomelandCirclePresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePaths = new ArrayList<>();
        albumPaths = new ArrayList<>();
        imageFiles = new ArrayList<>();
        selectedClassIds = new ArrayList<>();
        setContentView(R.layout.activity_send_homeland_circle);
        permissionsChecker = new PermissionsChecker(mContext);
    }

    public HomelandCirclePresenter createHomelandCirclePresenter() {
        return new HomelandCirclePresenter(mContext);
    }

    @Override
    protected void findWidgets() {
        imageGrid = (MyGridView) findView(R.id.gridview_addImage);
        contentEdit = (ForceScrollEditText) findView(R.id.et_content);
        wordCountView = (TextView) findView(R.id.send_sms_word_count);
        selectedClassView = (TextView) findView(R.id.tv_selected_class);
        selectedClassCountView = (TextView) findView(R.id.tv_selected_class_count);
        LinearLayout smsSelectLayout = (LinearLayout) findView(R.id.ll_sendSMS);
        smsCheckBox = (CheckBox) findView(R.id.checkbox_send_sms);
        sendToLayout = (LinearLayout) findView(R.id.rl_send_to);
        final View lineDivider = findView(R.id.line_divider);
        // Only user type 1 gets the send-to row. The SMS option is shown only outside fromPage
        // 100, which matches publish always sending 0 for that page.
        if (1 == role.getUserType()) {
            sendToLayout.setVisibility(View.VISIBLE);
            lineDivider.setVisibility(View.VISIBLE);
            if (fromPage != 100) {
                smsSelectLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void getIntentData() {
        // A missing extra gives 100, so a caller that passes nothing, such as
        // TeacherHomelandActivity, opens the homeland circle form.
        fromPage = getIntent().getIntExtra("fromPage", 100);
    }

    @Override
    protected void initComponent() {
        int titleResource = 0;
        if (fromPage == 100) {
            titleResource = R.string.send_honglandCircle;
        } else if (fromPage == 200) {
            titleResource = R.string.send_lessonplan;
        } else if (fromPage == 300) {
            titleResource = R.string.send_cookbook;
        }
        tv_right_text.setText(getResources().getString(R.string.send));
        tv_right_text.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(titleResource));

        // The adapter keeps its own path list, which onActivityResult updates alongside
        // imagePaths.
        imageAdapter = new ImageGridAdapter((Activity) this.mContext, R.layout.item_image);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardUtils.hideKeyboard(SendHomelandCircleActivity.this);
                // While fewer than 9 images are shown, the cell at position size acts as the add
                // slot. With 3 images, positions 0 to 2 open the image pager at that image, and
                // position 3 opens the camera/album popup. At 9 images, every cell opens the
                // pager.
                int size = imageAdapter.getPaths().size();
                if (size < 9) {
                    if (size == 0 || position == size) {
                        pickDialog = new SelectPicPopupWindow(SendHomelandCircleActivity.this, takePhotoListener, pickAlbumListener);
                        pickDialog.showAtLocation((View) findViewById(R.id.ll_send_homeland_cirlce), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        // The pager returns through REQUEST_ALBUM, whose result replaces the whole
                        // image list.
                        AppHelper.openImagePagerForResult(SendHomelandCircleActivity.this, REQUEST_ALBUM, imagePaths, position, 100);
                    }
                } else {
                    AppHelper.openImagePagerForResult(SendHomelandCircleActivity.this, REQUEST_ALBUM, imagePaths, position, 100);
                }

            }
        });
    }

    @Override
    protected void initListener() {
        tv_right_text.setOnClickListener(this);
        sendToLayout.setOnClickListener(this);
        smsCheckBox.setOnCheckedChangeListener(this);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is measured with StringUtils.getDisplayLength on the whole text
                // after each edit.
                int number = (int) StringUtils.getDisplayLength(contentEdit.getText().toString());
                String wordCount = number + "/" + MAX_CONTENT_LENGTH;
                // Over the limit, only the number before the slash turns red: a display length of
                // 512 shows 512/500 with 512 in red. A toast appears on every edit while the text
                // is over, and the flag blocks sending.
                if (number > MAX_CONTENT_LENGTH) {
                    int index = wordCount.indexOf("/");
                    SpannableStringBuilder biggerBuilder = new SpannableStringBuilder(wordCount);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                    biggerBuilder.setSpan(foregroundColorSpan, 0, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    wordCountView.setText(biggerBuilder);
                    ToastUtils.showToastById(mContext, R.string.content_count_limit);
                    contentOverLimit = true;
                } else {
                    contentOverLimit = false;
                    wordCountView.setText(String.format(getString(R.string.content_count), number));
                }
            }
        };
        contentEdit.addTextChangedListener(textWatcher);
    }

    private View.OnClickListener takePhotoListener = new View.OnClickListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onClick(View v) {
            pickDialog.dismiss();
            if (imagePaths.size() > 9) {
                ToastUtils.showToastById(mContext, R.string.msg_amount_limit);
            } else {
                if (permissionsChecker.lacksPermission(Manifest.permission.CAMERA)) {
                    // onRequestPermissionsResult opens the camera once the user allows it.
                    PermissionHelper.getInstance(mContext).requestPermissions(SendHomelandCircleActivity.this, Manifest.permission.CAMERA);
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name has millisecond resolution (yyyyMMddHHmmssSSS.jpg), so each capture gets
                // its own file.
                cameraImagePath = FileCacheUtils.getImageCacheDir(mContext) + File.separator + DateUtils.formatTime(new Date().getTime(), new SimpleDateFormat("yyyyMMddHHmmssSSS")) + ".jpg";
                // The empty file is created before the camera starts, and its Uri goes in as
                // EXTRA_OUTPUT so the photo is written to cameraImagePath.
                File imageFile = new File(cameraImagePath);
                if (!imageFile.exists()) {
                    try {
                        imageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                startActivityForResult(intent, 100);
            }
        }
    };

    private View.OnClickListener pickAlbumListener = new View.OnClickListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onClick(View v) {
            pickDialog.dismiss();
            Bundle bundle = new Bundle();
            // The current paths go to the picker under albumSelectedPicture, the same key its
            // result is read from, and that result replaces the list rather than adding to it.
            if (imagePaths != null && imagePaths.size() > 0) {
                bundle.putStringArrayList("albumSelectedPicture", imagePaths);
            }
            if (permissionsChecker.lacksPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // onRequestPermissionsResult opens the album once the user allows it.
                PermissionHelper.getInstance(mContext).requestPermissions(SendHomelandCircleActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
            // The picker is capped at 9, matching the grid's limit.
            bundle.putInt("pictureMaxCount", 9);
            ActivityUtils.startActivityForResultWithBundle(SendHomelandCircleActivity.this, PickImageActivity.class, REQUEST_ALBUM, bundle);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (!FileCacheUtils.isExternalStorageMounted()) {
                    ToastUtils.showToastById(mContext, R.string.no_sdCard);
                } else {
                    // A camera shot is appended to the images already chosen.
                    albumPaths.clear();
                    albumPaths.add(cameraImagePath);
                    imagePaths.addAll(albumPaths);
                    imageAdapter.addPaths(albumPaths);
                }
            } else if (requestCode == REQUEST_ALBUM) {
                // The album result is taken as the whole selection: both lists are cleared and
                // then filled from it.
                imageAdapter.clearPaths();
                imagePaths.clear();
                ArrayList<String> pickedPaths = data.getStringArrayListExtra("albumSelectedPicture");
                imagePaths.addAll(pickedPaths);
                imageAdapter.addPaths(pickedPaths);
            } else if (requestCode == REQUEST_ALBUM) {
                imagePaths = data.getStringArrayListExtra("albumSelectedPicture");
                imageAdapter.setPaths(imagePaths);
            } else if (requestCode == REQUEST_SELECT_CLASS) {
                ArrayList<String> classNames = data.getStringArrayListExtra("selected_class");
                // The ids are kept for publish; the names only feed the count and the text shown
                // in the send-to row.
                selectedClassIds = data.getStringArrayListExtra("selected_classId");
                selectedClassCountView.setText(String.format(getResources().getString(R.string.selected_class_count), classNames.size()));
                selectedClassView.setText(StringUtils.join(classNames));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant carries on with the camera or the album that asked for it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first permission is checked, since each request asks for one; both
            // listeners ignore their View argument, so null is passed.
            if (Manifest.permission.CAMERA.equals(permissions[0])) {
                takePhotoListener.onClick(null);
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
                pickAlbumListener.onClick(null);
            }
        }
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, CODE_NONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_right_text) {
            content = contentEdit.getText().toString();
            // Checks run in order: nothing to send (blank text and no images), text over the
            // limit, then user type 1 with no class chosen. The first that fails shows its toast,
            // and nothing is sent.
            if (StringUtils.isBlank(content) && imagePaths.size() <= 0) {
                ToastUtils.showToastById(mContext, R.string.send_tips);
            } else if (contentOverLimit) {
                ToastUtils.showToastById(mContext, R.string.content_count_limit);
            } else if (role.getUserType() == 1 && selectedClassIds.size() == 0) {
                ToastUtils.showToastById(mContext, R.string.send_tips1);
            } else {
                imageFiles.clear();
                // Disabled to stop a second submit. It is re-enabled by hideLoading, onSendError,
                // onPublishSuccess and both back paths.
                tv_right_text.setClickable(false);
                if (imagePaths.size() > 0) {
                    // Images are compressed to files first, and only the first file is uploaded
                    // here; onImageUploaded chains the rest. resetUpload runs before that first
                    // upload on every send.
                    compressedFiles = BitmapUtils.compressImagesToFiles(mContext, imagePaths);
                    ((HomelandCirclePresenter) presenter).resetUpload();
                    ((HomelandCirclePresenter) presenter).uploadImage(compressedFiles.get(0), fromPage);
                } else {
                    // Text only: publish runs at once with an empty imageFiles.
                    publish();
                }
            }
        } else if (id == R.id.rl_send_to) {
            // The choice returns through REQUEST_SELECT_CLASS in onActivityResult.
            ActivityUtils.startActivityForResult(this, SelectClassActivity.class, REQUEST_SELECT_CLASS);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            smsFlag = 1;
        } else {
            smsFlag = 0;
        }
    }

    @Override
    public void showLoading(String msg) {
        showDialog(msg);
    }

    @Override
    public void hideLoading() {
        closeDialog();
        // Every presenter path that ends a send comes here, so Send can be pressed again.
        tv_right_text.setClickable(true);
    }

    @Override
    public void onSendError(String errorMsg) {
        // Re-enabling Send here lets the user retry after an error.
        tv_right_text.setClickable(true);
        ToastUtils.showToast(mContext, errorMsg);
    }

    @Override
    public void onImageUploaded(int index, Image image) {
        imageFiles.add(image);
        // index is taken as the position of the next file: with 3 files, callbacks with index 1
        // and 2 start the second and third uploads, and index 3 calls publish.
        if (index < compressedFiles.size()) {
            ((HomelandCirclePresenter) presenter).uploadImage(compressedFiles.get(index), fromPage);
        } else {
            publish();
        }
    }

    // Publishes the post with the uploaded images and the selected classes
    @Override
    public void publish() {
        // Any spaces the join yields are stripped, so the ids go without them.
        String classIds = StringUtils.join(selectedClassIds);
        classIds = classIds.replaceAll(" ", "");
        // The send time is the moment publish runs, in epoch milliseconds, which comes after all
        // uploads have finished.
        long sendTime = System.currentTimeMillis();
        String sendContent = "";
        try {
            // The text is URL-encoded as UTF-8; if the encoding fails, an empty string is sent.
            sendContent = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (fromPage == 100) {// 家园圈
            ((HomelandCirclePresenter) presenter).publishCircle(sendTime, sendContent, classIds, fromPage, 0, imageFiles);
        } else {
            ((HomelandCirclePresenter) presenter).publishCircle(sendTime, sendContent, classIds, fromPage, smsFlag, imageFiles);
        }
    }

    @Override
    public void onPublishSuccess() {
        tv_right_text.setClickable(true);
        // The temp dir is cleared only after a success, so a failed send keeps its files.
        FileCacheUtils.clearTempDir(mContext);
        // A homeland circle post by user type 1 is announced with a REFRESH_HOME_ITEM broadcast;
        // every other case reports RESULT_OK to the caller instead.
        if (fromPage == 100 && role.getUserType() == 1) {
            sendBroadcast(new Intent().setAction("REFRESH_HOME_ITEM"));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        tv_right_text.setClickable(true);
        // RESULT_CANCELED tells the caller that nothing was sent.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void back(View v) {
        tv_right_text.setClickable(true);
        // The toolbar back button reports a cancel the same way as the system back key.
        setResult(RESULT_CANCELED);
        super.back(v);
    }
}
