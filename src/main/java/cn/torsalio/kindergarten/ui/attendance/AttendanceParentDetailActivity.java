/*
 * Shows one attendance record passed in the launching intent under the key "bean": its time,
 * status, temperature and, when present, a video entry and a picture. getIntentData reads the
 * record, and initComponent fills the views from it. Because initComponent needs attendanceRecord
 * already set, it depends on getIntentData having run first. Taps open the picture in an image
 * pager or play the video for the record's device and direction.
 */
package cn.torsalio.kindergarten.ui.attendance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.bean.AttendanceParent;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.DateUtils;

import com.squareup.picasso.Picasso;
import com.obrivex.player.TYPlayerSDK;

import java.util.ArrayList;

public class AttendanceParentDetailActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_parent_detail);
    }

    private LinearLayout videoLayout;
    public LinearLayout pictureLayout;
    public TextView normalTimeText;
    public TextView attendanceTypeText;
    public TextView temperatureTypeText;
    private TextView temperatureText;
    private ImageView videoImage;
    private ImageView pictureImage;
    /**
     * Kept so that a tap opens the pager with the same URL that Picasso loaded.
     */
    private String imageUrl;
    private AttendanceParent attendanceRecord;

    @Override
    protected void findWidgets() {
        videoLayout = (LinearLayout) findView(R.id.ll_video);
        pictureLayout = (LinearLayout) findView(R.id.ll_picture);
        normalTimeText = (TextView) findView(R.id.tv_normal_time);
        attendanceTypeText = (TextView) findView(R.id.tv_attendance_type);
        temperatureTypeText = (TextView) findView(R.id.tv_temperature_type);
        temperatureText = (TextView) findView(R.id.tv_temperature);
        videoImage = (ImageView) findView(R.id.video_iv);
        pictureImage = (ImageView) findView(R.id.picture_iv);
        title.setText("详情");
    }

    @Override
    protected void initComponent() {
        // AppHelper sets the status text from the record's type, using the same helper as the list
        // screen.
        AppHelper.setAttendanceStatus(this, attendanceRecord.getType(), attendanceTypeText);

        // A time of zero or less counts as missing and shows the no-data text; otherwise it is
        // formatted with DateUtils.TIME_FORMAT.
        if (attendanceRecord.getTime() > 0)
            normalTimeText.setText(DateUtils.format(attendanceRecord.getTime(), DateUtils.TIME_FORMAT));
        else
            normalTimeText.setText(getString(R.string.no_attendance_data));

        // A temperature of exactly 0 counts as none. Any other value is shown by float-to-string
        // conversion, so 36.5f becomes "36.5", and the type label is styled from the temperature
        // type.
        if (attendanceRecord.getTemperature() != 0f) {
            temperatureTypeText.setVisibility(View.VISIBLE);
            temperatureText.setText(attendanceRecord.getTemperature() + "");
            AppHelper.setTemperatureStatus(this, attendanceRecord.getTemperatureType(), temperatureTypeText);
        } else {
            temperatureTypeText.setVisibility(View.GONE);
            temperatureText.setText(getString(R.string.no_attendance_data));
        }

        // The video entry appears only for a flag of exactly 1.
        if (1 == attendanceRecord.getHasVideo()) {
            videoLayout.setVisibility(View.VISIBLE);
        } else {
            videoLayout.setVisibility(View.GONE);
        }

        imageUrl = attendanceRecord.getImage();
        // An empty or null URL hides the picture block; otherwise Picasso loads the image into the
        // view asynchronously.
        if (TextUtils.isEmpty(imageUrl)) {
            pictureLayout.setVisibility(View.GONE);
        } else {
            pictureLayout.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(imageUrl).into(pictureImage);
        }
    }

    @Override
    protected void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle && bundle.containsKey("bean")) {
            attendanceRecord = bundle.getParcelable("bean");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_iv:
                // The pager gets a one-item list and opens at index 0.
                ArrayList<String> urls = new ArrayList<>();
                urls.add(imageUrl);
                AppHelper.openImagePager(this, 0, urls);
                break;
            case R.id.video_iv:
                // the player expects the time in seconds
                String tm = (attendanceRecord.getTime() / 1000) + "";
                // Integer division drops the sub-second part, so 90500 ms becomes "90". goOrLeave
                // 1 passes true and any other value passes false.
                TYPlayerSDK.playVideoForInOrOut(this, attendanceRecord.getDeviceId(), attendanceRecord.getGoOrLeave() == 1, tm);
                break;
        }
    }

    @Override
    protected void initListener() {
        // Only the two images get listeners, so the picture and video blocks respond through their
        // images.
        super.initListener();
        pictureImage.setOnClickListener(this);
        videoImage.setOnClickListener(this);
    }
}
