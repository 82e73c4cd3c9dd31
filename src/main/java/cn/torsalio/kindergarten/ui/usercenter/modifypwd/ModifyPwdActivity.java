/*
 * Screen for changing the password. findWidgets binds the old and new password fields and a
 * visibility checkbox, and initListener turns the toolbar's right text into a confirm button.
 * onClick validates the new password before asking ModifyPwdPresenter to send the change. The
 * activity is itself the presenter's BaseView, but its loading methods do nothing, so only toasts
 * reach the user.
 */
package cn.torsalio.kindergarten.ui.usercenter.modifypwd;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.base.mvp.BaseView;
import cn.torsalio.kindergarten.utils.ToastUtils;

/**
 * desc: 修改密码界面
 * <p/>
 * 参数: 原始密码 新密码
 * <p/>
 * ==============================================
 */
public class ModifyPwdActivity extends BaseMvpActivity implements View.OnClickListener,
        BaseView {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private CheckBox visibleCheckBox;
    /**
     * Set by validatePassword and read by onClick right after; empty when the last check passed.
     */
    private String errorMsg;


    public ModifyPwdPresenter newPresenter() {
        return new ModifyPwdPresenter();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
    }

    @Override
    public BasePresenter createPresenter() {
        // onClick casts this back to ModifyPwdPresenter, so it must keep returning that type.
        return newPresenter();
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void findWidgets() {
        oldPwdEdit = (EditText) findViewById(R.id.modify_psw_old_psw);
        newPwdEdit = (EditText) findViewById(R.id.modify_psw_new_psw);
        visibleCheckBox = (CheckBox) findViewById(R.id.modify_psw_visible_checkbox);
    }

    @Override
    protected void initComponent() {

    }

    @Override
    protected void initListener() {
        super.initListener();
        tv_right_text.setVisibility(View.VISIBLE);
        tv_right_text.setText(getString(R.string.sure));

        tv_right_text.setOnClickListener(this);

        title.setText(getString(R.string.modify_psw));

        visibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //点击了，设置为显示方式
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //未选中 隐藏密码
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor to the end of the text after the display mode changes; only the
                // new password field is toggled.
                newPwdEdit.setSelection(newPwdEdit.getText().toString().length());
            }
        });
    }

    /**
     * Left empty, so the presenter's loading calls have no visible effect on this screen.
     */
    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onClick(View view) {
        if (view == tv_right_text) {
            // Arguments follow the presenter's order: account id as text, new password, old
            // password, then the role type string.
            if (validatePassword()) {
                ((ModifyPwdPresenter) presenter).changePassword(this, role.getAccountId()+"",
                        newPwdEdit.getText().toString(),
                        oldPwdEdit.getText().toString(),
                        "2");
            } else {
                ToastUtils.showToast(ZjmApplication.instance, errorMsg);
            }
        }
    }

    private boolean validatePassword() {
        // 长度不小于 6
        boolean isValid = true;
        // Trims before counting, so "  12345 " has length 5 and fails, though the untrimmed text
        // is what gets sent; the old password is not checked.
        if (newPwdEdit.getText().toString().trim().length() < 6) {
            isValid = false;
            errorMsg = getString(R.string.pwd_error);
        } else {
            errorMsg = "";
        }
        return isValid;
    }
}
