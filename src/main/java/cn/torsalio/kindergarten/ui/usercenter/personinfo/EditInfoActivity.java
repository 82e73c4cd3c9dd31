/*
 * Shared text-entry screen that edits one parent name and hands it back to the screen that opened
 * it. The intent action set by PersonDetailInfoActivity picks the title and hint, and the title
 * bar's right-hand text becomes a save button. On a non-blank entry the text is returned as the
 * result intent's action with RESULT_OK, and the screen finishes.
 */
package cn.torsalio.kindergarten.ui.usercenter.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseActivity;
import cn.torsalio.kindergarten.utils.StringUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;

/**
 * 编辑信息页面,共用
 *
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener{

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
    }

    @Override
    protected void findWidgets() {
        editText = (EditText) findViewById(R.id.edit_info_et);
        // A missing action, or one other than the two known ones, keeps the layout's own title and
        // hint.
        String action = getIntent().getAction();
        if(!StringUtils.isBlank(action) && action.equals(PersonDetailInfoActivity.fatherNameAction)) {
            title.setText(getString(R.string.father_name));
            editText.setHint(R.string.input_father_name);
        }else if(!StringUtils.isBlank(action) && action.equals(PersonDetailInfoActivity.motherNameAction)) {
            title.setText(getString(R.string.mother_name));
            editText.setHint(R.string.input_mother_name);
        }

    }

    @Override
    protected void initListener() {
        super.initListener();

        tv_right_text.setOnClickListener(this);

    }

    @Override
    protected void initComponent() {
        // tv_right_text is inherited; it is shown and labelled here so the click listener set in
        // initListener has a visible target.
        tv_right_text.setVisibility(View.VISIBLE);
        tv_right_text.setText(getString(R.string.save));
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    public void onClick(View v) {
        if(tv_right_text == v) {
            if(isInputValid()) {
                ToastUtils.showToast(this, "保存");
                Intent intent = new Intent();
                // The entered name travels in the action string, not an extra, and
                // PersonDetailInfoActivity reads it back with getAction().
                intent.setAction(editText.getText().toString());
                if(title.getText().toString().equals(getString(R.string.father_name))) {
                    setResult(Activity.RESULT_OK, intent);
                }else {
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }else {
                // A blank entry keeps the screen open and sets no result, so nothing is returned
                // until a name is typed.
                ToastUtils.showToast(this, "名字不能为空");
            }

        }
    }

    /**
     * 输入框是否有值
     * @return
     */
    private boolean isInputValid() {
        if(StringUtils.isBlank(editText.getText().toString())) {
            return false;
        }else {
            return true;
        }
    }
}
