/*
 * Builds a form for one new growth record for the student whose id arrives as "studentId": four
 * star ratings plus a remark limited to 500 display units. For role user type 2 the first rating
 * becomes sleep and the labels switch to home behaviour. A text watcher keeps the counter and the
 * overLimit flag current. The send button checks the ratings, the remark and the limit,
 * URL-encodes the remark and passes everything to GrowthRecordPresenter.sendRemark. showMessageRes
 * reports success, sets RESULT_OK and closes, and GrowthItemsActivity uses that result to reload
 * its list.
 */
package cn.torsalio.kindergarten.ui.growthrecord;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.GrowthBean;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SendGrowthRecordActivity extends BaseMvpActivity implements View.OnClickListener,GrowthListView{
    /**
     * The limit is measured with StringUtils.getDisplayLength rather than with the plain character
     * count.
     */
    private static final int MAX_REMARK_LENGTH = 500;
    private TextView remarkText;
    private RatingBar moodSleepBar;
    private RatingBar politeBar;
    private RatingBar mealBar;
    private RatingBar activitiesBar;

    private EditText remarkEdit;
    private TextView countText;
    private TextView behaviorText;
    private TextView moodSleepText;

    /**
     * Recomputed on every text change and read only when the send button is tapped.
     */
    private boolean overLimit;
    private long studentId;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_record);
    }


    public GrowthRecordPresenter newPresenter() {
        return new GrowthRecordPresenter();
    }

    @Override
    protected void getIntentData() {
        // Falls back to 0 when the Intent has no "studentId" extra.
        studentId = getIntent().getLongExtra("studentId",0);
    }

    @Override
    protected void findWidgets() {
        behaviorText = (TextView)findView(R.id.tv_behavior);
        countText = (TextView)findView(R.id.tv_text_count_remark);
        remarkText = (TextView)findView(R.id.tv_remark);
        moodSleepText = (TextView)findView(R.id.tv_mood_sleep);
        politeBar = (RatingBar) findView(R.id.rb_polite);
        moodSleepBar = (RatingBar) findView(R.id.rb_mood_sleep);
        mealBar = (RatingBar) findView(R.id.rb_meal);
        activitiesBar = (RatingBar) findView(R.id.rb_activities);
        remarkEdit = (EditText) findView(R.id.et_remark);
    }

    @Override
    protected void initComponent() {
        // Only user type 2 changes the labels; any other type keeps the layout's default texts.
        if(2 ==  role.getUserType()){
            moodSleepText.setText(getString(R.string.sleep)); //睡眠
            Drawable drawable =  ContextCompat.getDrawable(mContext,R.mipmap.sleep_icon);  //睡觉
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            moodSleepText.setCompoundDrawables(drawable,null,null,null);   //图标绑定
            behaviorText.setText(getString(R.string.behavior_home));//在家表现
            remarkText.setText(String.format(getString(R.string.remark), "家长"));
        }
        title.setText("记录成长");
        tv_right_text.setText(getString(R.string.send));
        tv_right_text.setVisibility(View.VISIBLE);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                int count = (int) StringUtils.getDisplayLength(remarkEdit.getText().toString());
                String text = count+"/"+MAX_REMARK_LENGTH;
                if(count > MAX_REMARK_LENGTH) {
                    // With a count of 512 the text is "512/500", index is 3, and only "512" is
                    // painted red.
                    int index = text.indexOf("/");
                    SpannableStringBuilder style=new SpannableStringBuilder(text);
                    style.setSpan(new ForegroundColorSpan(Color.RED),0,index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    countText.setText(style);
                    ToastUtils.showToastById(mContext,R.string.content_count_limit);
                    overLimit = true;
                }else {
                    overLimit = false;
                    // Within the limit the counter uses the content_count format string and shows
                    // no colour.
                    countText.setText(String.format(getString(R.string.content_count), count));
                }
            }
        };
        remarkEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initListener() {
        tv_right_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_text:
                // The casts drop fractions, so 2.5 stars becomes 2 and 0.5 becomes 0, and a 0 then
                // fails the check below.
                int moodSleepRating = (int) moodSleepBar.getRating();
                int activitiesRating = (int) activitiesBar.getRating();
                int mealRating = (int) mealBar.getRating();
                int politeRating = (int) politeBar.getRating();
                String remark = remarkEdit.getText().toString();
                // The checks run in order, ratings, then an empty remark, then overLimit, and only
                // the first failing check shows its toast.
                if(moodSleepRating == 0 || activitiesRating == 0 || mealRating == 0 || politeRating == 0) {
                    ToastUtils.showToastById(mContext,R.string.send_remark_tips);
                }else if(TextUtils.isEmpty(remark)) {
                    ToastUtils.showToastById(mContext,R.string.send_remark_tips1);
                }else if(overLimit) {
                    ToastUtils.showToastById(mContext,R.string.content_count_limit);
                }else {
                    String text = "";
                    try {
                        // The remark is URL-encoded as UTF-8, which GrowthItemsActivity reverses
                        // with URLDecoder; if encoding throws, an empty string is sent.
                        text = URLEncoder.encode(remark,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    ((GrowthRecordPresenter) presenter).sendRemark(mContext, role.getUserType(), moodSleepRating, activitiesRating,
                            mealRating, politeRating,text, studentId);
                }
                break;
        }
    }

    @Override
    public void showMessageRes(int resId) {
        ToastUtils.showToastById(mContext,resId);
        // RESULT_OK is what makes GrowthItemsActivity refresh its list after this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showLoading(String msg) {
        // The loading state shows the send_ing text as a toast rather than a dialog.
        showMessage(getString(R.string.send_ing));
    }

    @Override
    public void hideLoading() {
        closeDialog();
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showToast(mContext,msg);
    }

    @Override
    public void showGrowth(List<GrowthBean> growths,int type) {

    }
}
