/*
 * Shows a two-button overlay on top of a blurred copy of the bitmap held by ZjmApplication. One
 * button opens SendHomelandCircleActivity and the other SendNoticeActivity. Either press, or any
 * touch that no view takes, closes the overlay.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.ui.notice.SendNoticeActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.BlurUtils;

public class TeacherHomelandActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton sendHomelandButton;
    private ImageButton sendNoticeButton;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaher_homeland);
    }

    @Override
    protected void findWidgets() {
        sendHomelandButton = (ImageButton) findView(R.id.ib_send_homeland);
        sendNoticeButton = (ImageButton) findView(R.id.ib_send_notice);
        rootLayout = (RelativeLayout) findView(R.id.rl_teacher);
    }

    @Override
    protected void initComponent() {
        hideToolBarTitle();
        rootLayout = (RelativeLayout) findViewById(R.id.rl_teacher);
        // The backdrop is the bitmap ZjmApplication holds, blurred with radius 25.
        setBlurredBackground(ZjmApplication.getInstance().getBitmap());
    }

    private void setBlurredBackground(Bitmap bitmap) {
        Bitmap newBitMap = BlurUtils.blurBitmap(this, bitmap, 25);
        final Drawable drawable = new BitmapDrawable(newBitMap);
        // The drawable is set through post, so it runs from the view's message queue on the UI
        // thread.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                rootLayout.setBackgroundDrawable(drawable);
            }
        });
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void initListener() {
        sendHomelandButton.setOnClickListener(this);
        sendNoticeButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only gets touches that no view consumed, so tapping outside the
        // buttons closes the screen.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_send_homeland:
                // No fromPage extra is sent, so the form opens as a homeland circle post.
                ActivityUtils.startActivity(TeacherHomelandActivity.this, SendHomelandCircleActivity.class);
                break;
            case R.id.ib_send_notice:
                ActivityUtils.startActivity(TeacherHomelandActivity.this, SendNoticeActivity.class);
                break;
        }
        // finish runs after either button, so this screen is gone when the user returns from the
        // screen it opened.
        finish();
    }
}
