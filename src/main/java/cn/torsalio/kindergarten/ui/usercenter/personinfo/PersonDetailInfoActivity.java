/*
 * Profile screen for the signed-in role, showing avatar, class, entry date or taught subjects,
 * birthday and parent names, and letting the user change the avatar, birthday and parent names.
 * initComponent branches on role.getUserType(): type 1 asks the presenter for subjects, and types
 * 2 and 3 ask for the child's relationships, with the answers coming back through showSubjects and
 * showRelationships. Parent names are edited in EditInfoActivity and saved from onActivityResult,
 * while the birthday is picked in a date picker and saved at once. Avatar changes run through
 * ImageCropHelper with cropState and end in onPhotoCropped, which shows the crop and asks the
 * presenter to upload it.
 */
package cn.torsalio.kindergarten.ui.usercenter.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.RelationShipBean;
import cn.torsalio.kindergarten.bean.SubjectListBean;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.CircleTransform;
import cn.torsalio.kindergarten.utils.BitmapUtils;
import cn.torsalio.kindergarten.utils.DateUtils;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;
import cn.torsalio.kindergarten.utils.imagecrop.CropCallback;
import cn.torsalio.kindergarten.utils.imagecrop.CropState;
import cn.torsalio.kindergarten.utils.imagecrop.ImageCropHelper;
import cn.torsalio.kindergarten.utils.imagecrop.UriUtils;
import cn.torsalio.kindergarten.widget.CircleImageView;
import cn.torsalio.kindergarten.widget.callphone.SelectPicPopupWindow;
import cn.torsalio.kindergarten.widget.pickerview.TimePickerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * 个人信息设置页面
 *
 */
public class PersonDetailInfoActivity extends BaseMvpActivity implements View.OnClickListener, PersonInfoView, CropCallback {

    /**
     * The first listener takes a photo and the second picks an existing image. Both write to
     * cropState.outputUri.
     */
    private SelectPicPopupWindow avatarPopup;//选择图片的popup
    /**
     * The same object is returned by getCropState and its output location is cleared again in
     * onDestroy.
     */
    private CropState cropState = new CropState();

    private RelativeLayout rootLayout;//根布局

    private CircleImageView headView;//头像视图
    private TextView classNameText;//班级名称
    private TextView enterTimeText;//入园时间
    private TextView birthdayText;//出生日期
    private TextView fatherNameText;//父亲的名字
    private TextView motherNameText;//母亲的名字


    private RelativeLayout classLayout;//班级布局
    private RelativeLayout enterTimeLayout;//入园时间布局
    private RelativeLayout birthdayLayout;//出生日期布局
    private RelativeLayout fatherLayout;//父亲姓名的布局
    private RelativeLayout motherLayout;//母亲姓名


    private TextView classLabelText;

    private TextView enterTimeLabelText;

    private TimePickerView timePicker;//日期选择

    /**
     * Filled by getIntentData from the "classes" extra and shown only for teachers; it is null
     * when the extra is absent.
     */
    private String classesName;
    /**
     * Milliseconds from the role, set only for user types 2 and 3, so for teachers it stays 0. A
     * value of zero or less means no entry date, and a positive value becomes the latest birthday
     * allowed in showDatePicker.
     */
    private long inSchoolDate;//入园时间
    /**
     * These actions are also what EditInfoActivity compares against to choose its title and hint.
     */
    public static final String fatherNameAction = "ACTION_EDIT_FATHER_NAME";
    public static final String motherNameAction = "ACTION_EDIT_MOTHER_NAME";

    private LinearLayout bottomLayout;//具体资料布局

    /**
     * Every result reaches both ImageCropHelper and the name branches in onActivityResult, so
     * these codes should stay distinct from the helper's request codes.
     */
    public static final int REQUEST_FATHER_NAME = 101;//父亲人名
    public static final int REQUEST_MOTHER_NAME = 102;//母亲人名
    /**
     * Matched against getRelationShip() in showRelationships and passed as the relationship id to
     * saveInfo.
     */
    public static final int RELATION_FATHER = 1;//父亲关系
    public static final int RELATION_MOTHER = 2;//母亲关系
    /**
     * Both name saves pass TYPE_MOTHER as the type, and the birthday save passes the literal 1.
     */
    public static final int TYPE_FATHER = 1;//类型
    public static final int TYPE_MOTHER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info);
    }

    @Override
    protected void findWidgets() {
        rootLayout = (RelativeLayout) findView(R.id.detail_info_root);
        bottomLayout = (LinearLayout) findView(R.id.detail_info_bottom_layout);
        headView = (CircleImageView) findView(R.id.detail_info_head_view);
        classNameText = (TextView) findView(R.id.detail_info_class_name);
        enterTimeText = (TextView) findView(R.id.detail_info_enter_time_tv);
        birthdayText = (TextView) findView(R.id.detail_info_birthday_tv);
        fatherNameText = (TextView) findView(R.id.detail_info_father_name);
        motherNameText = (TextView) findView(R.id.detail_info_mother_name);

        classLabelText = (TextView) findView(R.id.detail_info_class);

        enterTimeLabelText = (TextView) findView(R.id.detail_info_enter_time);

        classLayout = (RelativeLayout) findView(R.id.detail_info_class_layout);
        enterTimeLayout = (RelativeLayout) findView(R.id.detail_info_enter_time_layout);
        birthdayLayout = (RelativeLayout) findView(R.id.detail_info_birthday_layout);
        fatherLayout = (RelativeLayout) findView(R.id.detail_info_father_layout);
        motherLayout = (RelativeLayout) findView(R.id.detail_info_mother_layout);

        // Only year, month and day can be picked, within the last 20 years: with current year Y
        // the range is Y-20 to Y. The wheel starts on today and does not wrap around at the range
        // ends.
        timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        timePicker.setYearRange(calendar.get(Calendar.YEAR) - 20, calendar.get(Calendar.YEAR));
        timePicker.setDate(new Date());
        timePicker.setCyclic(false);
        timePicker.setCancelable(true);

        avatarPopup = new SelectPicPopupWindow(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The capture branch clears the output location before each photo. The pick branch
                // passes the same outputUri without clearing it.
                ImageCropHelper.clearOutput(cropState.outputUri);
                Intent intent = ImageCropHelper.createCaptureIntent(cropState);
                startActivityForResult(intent, ImageCropHelper.REQUEST_CAPTURE);
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = ImageCropHelper.createPickIntent(cropState.outputUri);
                startActivityForResult(intent, ImageCropHelper.REQUEST_PICK);
            }
        });

    }

    @Override
    protected void initComponent() {
        title.setText(R.string.detail_info);

        //区分为老师和家长
        int type = role.getUserType();
        // Type 1 is the teacher layout and types 2 and 3 the parent layout; any other type fills
        // neither block and leaves the layout's defaults.
        if(type == 1) {//老师
            ((PersonInfoPresenter)presenter).loadSubjects();//加载老师任教的科目
            classLabelText.setText(R.string.charge_class);
            // For teachers the entry-time row is reused for subjects, and enterTimeText is filled
            // later by showSubjects.
            enterTimeLabelText.setText(R.string.charge_subject);
            // Teachers get the class name from the intent extra, while parents get it from the
            // role.
            classNameText.setText(classesName);
            bottomLayout.setVisibility(View.GONE);//隐藏掉具体的个人资料

        }else if(type == 2 || type == 3) {
            classLabelText.setText(R.string.mine_class);
            enterTimeLabelText.setText(R.string.enter_time);
            bottomLayout.setVisibility(View.VISIBLE);
            ((PersonInfoPresenter)presenter).loadRelationships(role.getStuSequence());//加载用户与孩子的关系
            classNameText.setText(role.getClassName());//班级名字
            inSchoolDate = role.getInSchoolDate();
            // Zero or a negative value shows the no-attendance text instead of a date.
            if (inSchoolDate > 0) {
                enterTimeText .setText(DateUtils.formatDate(inSchoolDate, DateUtils.FORMAT_DATE));//入园时间
            }else {
                enterTimeText.setText(getString(R.string.no_attendance_data));//暂无考勤信息
            }

        }


        // Without a thumbnail URL the head view keeps its layout image. Otherwise Picasso loads it
        // cut to a 90 by 90 circle and falls back to the default avatar on error.
        if(!StringUtils.isBlank(role.getAvatarThumb())) {
            Picasso.with(ZjmApplication.getInstance())
                    .load(role.getAvatarThumb())
                    .transform(new CircleTransform())
                    .resize(90, 90).centerCrop()
                    .error(R.mipmap.default_avater)
                    .into(headView);
        }
    }

    @Override
    protected void getIntentData() {
        classesName = getIntent().getStringExtra("classes");
    }

    @Override
    protected void initListener() {
        super.initListener();

        // The root layout receives only taps that no clickable child consumes, and such taps open
        // the avatar popup.
        rootLayout.setOnClickListener(this);
        classNameText.setOnClickListener(this);
        motherLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        fatherLayout.setOnClickListener(this);
        motherLayout.setOnClickListener(this);
    }

    /**
     * 等待Activity的回调结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ImageCropHelper first. The name branches below then act only on
        // RESULT_OK with data for one of the two name request codes, and a cancelled edit changes
        // nothing.
        ImageCropHelper.handleActivityResult(this, requestCode, resultCode, data);

        if(data != null && resultCode == Activity.RESULT_OK && requestCode == REQUEST_FATHER_NAME) {
            // The name is shown before the save is sent. The presenter's reply only produces a
            // toast, so the text stays even if the server refuses it.
            fatherNameText.setText(data.getAction());
            ((PersonInfoPresenter)presenter).saveInfo(RELATION_FATHER, role.getStuSequence(), TYPE_MOTHER, 0, data.getAction());
        }else if(data != null && resultCode == Activity.RESULT_OK && requestCode == REQUEST_MOTHER_NAME) {
            motherNameText.setText(data.getAction());
            ((PersonInfoPresenter)presenter).saveInfo(RELATION_MOTHER, role.getStuSequence(), TYPE_MOTHER, 0, data.getAction());
        }

    }

    @Override
    public void onClick(View v) {
        if(v == rootLayout) {
            // The popup drops down below the title bar.
            avatarPopup.showAsDropDown(rl_common_title);
        }else if(v == classNameText) {

        }else if(v == fatherLayout) {
            // The action selects the title and hint in EditInfoActivity, and the request code
            // tells onActivityResult which text view and relationship the result belongs to.
            startActivityForResult(new Intent(this, EditInfoActivity.class).setAction(fatherNameAction), REQUEST_FATHER_NAME);
        }else if(v == motherLayout) {
            startActivityForResult(new Intent(this, EditInfoActivity.class).setAction(motherNameAction), REQUEST_MOTHER_NAME);
        }else if(v == birthdayLayout) {//生日
            // The picker's listener writes the chosen date into birthdayText and saves it.
            showDatePicker(birthdayText);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears cropState's output location when the screen goes away, as the capture branch also
        // does before each photo.
        if (getCropState() != null) {
            ImageCropHelper.clearOutput(getCropState().outputUri);
        }
    }

    @Override
    public PersonInfoPresenter createPresenter() {
        // The presenter keeps this activity for its requests, toasts and broadcast, and for
        // updating its role after an avatar save.
        return new PersonInfoPresenter(this);
    }

    @Override
    public void showLoading(String message) {

    }

    @Override
    public void onPhotoCropped(Uri imageUri) {
        avatarPopup.dismiss();
        // The header shows the crop read from cropState.outputUri, but the file that is re-encoded
        // and uploaded is the one resolved from imageUri.
        headView.setImageBitmap(ImageCropHelper.getCropBitmap(ZjmApplication.instance, cropState.outputUri));
        File file = new File(UriUtils.getPath(ZjmApplication.instance, imageUri));// 传入file
        // The file is decoded through decodeSampledBitmap with a 500 by 500 target and written
        // back over itself as JPEG at quality 100, so the upload sends the re-encoded image.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(file.getPath(), 500, 500);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((PersonInfoPresenter) presenter).uploadHead(role, file);// 上传
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onCropCancel() {
        // Cancelling only closes the popup and leaves the current avatar in place.
        avatarPopup.dismiss();
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public CropState getCropState() {
        return cropState;
    }

    @Override
    public void onCropFailed(String message) {
        avatarPopup.dismiss();
        // The failure message is shown with the application context once the popup is closed.
        ToastUtils.showToast(ZjmApplication.instance, message);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 显示老师任教的科目
     * @param message
     */
    @Override
    public void showSubjects(SubjectListBean message) {
        // Subject names are joined with "、" between items and none after the last, so items A, B,
        // C give "A、B、C" and an empty list gives empty text.
        StringBuilder subjests = new StringBuilder();
        for (int i = 0;i < message.getItems().size();i++) {
            subjests.append(message.getItems().get(i).getSubjectName());
            if (i != message.getItems().size() - 1) {
                subjests.append("、");
            }

        }
        enterTimeText.setText(subjests.toString());
    }

    @Override
    public void showRelationships(RelationShipBean message) {
        // Relationship 1 fills the father's name and 2 the mother's; other codes are skipped, and
        // a later item with the same code overwrites an earlier one.
        for (int i = 0;i < message.getItems().size();i++) {
            if (message.getItems().get(i).getRelationShip() == RELATION_FATHER) {//父亲
                fatherNameText.setText(message.getItems().get(i).getName());
            } else if (message.getItems().get(i).getRelationShip() == RELATION_MOTHER) {
                motherNameText.setText(message.getItems().get(i).getName());

            }
        }
        // The birthday is taken from the bean itself, not from the items, and is shown whatever
        // the list holds.
        birthdayText.setText(DateUtils.formatDate(message.getBirthday(), DateUtils.FORMAT_DATE));
    }

    /**
     * 选择日期
     *
     * @param textView
     */
    private void showDatePicker(final TextView textView) {
        // 时间选择后回调
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                // The latest allowed date defaults to now. When an entry date is known, it takes
                // its place along with its own message.
                long milliseconds = System.currentTimeMillis();
                String errorDate = "";
                if (inSchoolDate > 0) {//有入学时间，则小于入学时间
                    milliseconds = inSchoolDate;
                    errorDate = "出生日期不能大于入园时间";
                } else { // 其他比较当前时间
                    errorDate = getString(R.string.error_date);
                }

                // A date later than the bound is refused with a toast, leaving the text and the
                // server unchanged; for example, a day after the entry date is refused even though
                // it is before today.
                if (date.getTime() > milliseconds) {
                    ToastUtils.showToast(mContext, errorDate);
                    return;
                }
                // The text is updated before the save, which sends relationship 0, type 1, the
                // chosen time and an empty value.
                textView.setText(DateUtils.formatDate(date.getTime(), DateUtils.FORMAT_DATE));

                //保存数据
                ((PersonInfoPresenter)presenter).saveInfo(0,role.getStuSequence(),1,date.getTime(),"");
            }
        });

        // The listener is replaced on each call, so the picker always writes into the text view
        // from the latest call.
        timePicker.show();
    }
}
