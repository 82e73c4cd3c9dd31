/*
 * Password-reset screen in the MVP setup. The activity reads the phone, code and new-password
 * fields and hands them to ForgetPwdPresenter, which calls back onCodeSent or onPasswordReset.
 * Both buttons share one click handler that tells them apart by identity. After a reset, the
 * server's message is shown and the screen closes.
 */
package cn.torsalio.kindergarten.ui.usercenter.forgetpwd;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.BaseMvpActivity;
import cn.torsalio.kindergarten.bean.SampleBean;

/**
 * desc: 忘记密码: sends a verification code to the phone number, then sets the new password with it.
 */
public class ForgetPwdActivity extends BaseMvpActivity<ForgetPwdView, ForgetPwdPresenter> implements ForgetPwdView,
        View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText newPwdEdit;
    private Button sendCodeButton;
    private Button submitButton;

    @Override
    public ForgetPwdPresenter createPresenter() {
        return new ForgetPwdPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
    }

    @Override
    protected void getIntentData() {
    }

    @Override
    protected void findWidgets() {
        phoneEdit = findView(R.id.forget_pwd_phone);
        codeEdit = findView(R.id.forget_pwd_code);
        newPwdEdit = findView(R.id.forget_pwd_new_pwd);
        sendCodeButton = findView(R.id.forget_pwd_send_code);
        submitButton = findView(R.id.forget_pwd_submit);
    }

    @Override
    protected void initComponent() {
        title.setText(R.string.start_forget_pwd_title);
    }

    @Override
    protected void initListener() {
        super.initListener();
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The phone number is trimmed and read for either button, since both requests need it.
        String mobile = phoneEdit.getText().toString().trim();
        if (view == sendCodeButton) {
            presenter.sendVerifyCode(this, mobile);
        } else if (view == submitButton) {
            // The new password is not trimmed, so spaces the user typed are kept. The trailing 1
            // is passed on as it is.
            presenter.resetPassword(this, mobile, codeEdit.getText().toString().trim(),
                    newPwdEdit.getText().toString(), 1);
        }
    }

    @Override
    public void onCodeSent(SampleBean response) {
        // Only the message is shown; the screen stays open so the user can type the code.
        showToast(response.getMsg());
    }

    @Override
    public void onPasswordReset(SampleBean response) {
        showToast(response.getMsg());
        finish();
    }
}
