/*
 * Runs a call-placing screen for one contact taken from the launching Intent, showing a waiting
 * animation while the request is out. onCreate builds the views, loads the contact and then calls
 * requestCall, which sends the contact's ctd value through ContactApi. A reply with state 1 swaps
 * the titles to the connected texts. Any other state, or a network failure, goes to showFailedUi,
 * which shows the report button, and tapping that button runs resetUi to restore the waiting look
 * and send again. The sending flag stops overlapping requests, and the activity finishes itself
 * whenever it is paused.
 */
package cn.torsalio.kindergarten.ui.ctd;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.network.api.ContactApi;
import cn.torsalio.kindergarten.bean.CTDCallResult;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.utils.ToastUtils;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.util.ArrayList;

public class GdCtdPhoneActivity extends Activity implements View.OnClickListener{

  private TextView infoText;
  private TextView title1Text;
  private TextView title2Text;
  private ImageView animImage;
  private TextView backButton;
  private TextView reportButton;
  private AnimationDrawable animation;

  /** 上下文 */
  private Context context;
  /** 是否正在发送请求 */
  private boolean sending;
  /**
   * Holds a single contact once initContacts has run; requestCall only ever reads index 0.
   */
  private ArrayList<ContactsInformation> contacts=new ArrayList();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 隐藏标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.gd_ctd_phone_ui_activity);
    context = this;
    // The order matters: views must exist before requestCall's callbacks touch them, and contacts
    // must hold an entry before requestCall reads contacts.get(0).
    initViews();
    initContacts();
    requestCall();
  }

  private void initViews() {
    animation=(AnimationDrawable) getResources().getDrawable(R.drawable.gd_ctd_phone_anim);
    title1Text=(TextView)findViewById(R.id.gd_phone_title1_id);
    title2Text=(TextView)findViewById(R.id.gd_phone_title2_id);
    animImage=(ImageView)findViewById(R.id.gd_ctd_phone_imageview_id);
    animImage.setImageDrawable(animation);
    // Started at once so the waiting animation runs for as long as the first request is pending.
    animation.start();
    infoText=(TextView)findViewById(R.id.gd_ctd_phone_information_id);
    backButton=(TextView)findViewById(R.id.gd_ctd_phone_back_id);
    reportButton=(TextView)findViewById(R.id.gd_ctd_phone_report_id);
    backButton.setOnClickListener(this);
    reportButton.setOnClickListener(this);
    // The report button and info text stay out of sight until showFailedUi reveals the retry
    // option.
    reportButton.setVisibility(View.GONE);
    infoText.setVisibility(View.INVISIBLE);
  }

  private void initContacts() {
    // Clearing the list rather than appending keeps it at exactly one contact if this runs again.
    if (contacts == null) {
      contacts = new ArrayList<ContactsInformation>();
    } else {
      contacts.clear();
    }
    Bundle bundle=getIntent().getExtras();
    // The launching Intent must carry extras with a Serializable ContactsInformation under the key
    // "object".
    ContactsInformation contact=(ContactsInformation)bundle.getSerializable("object");
    contacts.add(contact);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.gd_ctd_phone_back_id:
        this.onBackPressed();
        break;
      case R.id.gd_ctd_phone_report_id:
        resetUi();
        break;
      default:
        break;
    }
  }

  /**
   * Puts the screen back into its waiting state, with the animation restarted, titles 1 and 2
   * shown and the report button hidden, and then retries the request.
   */
  private void resetUi() {
    animImage.setVisibility(View.VISIBLE);
    animation.start();
    title1Text.setText(R.string.gd_phone_title1);
    title2Text.setText(R.string.gd_phone_title2);
    title1Text.setVisibility(View.VISIBLE);
    title2Text.setVisibility(View.VISIBLE);
    backButton.setVisibility(View.VISIBLE);
    reportButton.setVisibility(View.GONE);
    infoText.setVisibility(View.INVISIBLE);
    requestCall();
  }

  private void requestCall() {
    if (sending) {
      ToastUtils.showToast(this,"正在发送");
      return;
    }
    sending = true;
    // A request is sent only when the contact has a non-empty ctd value; otherwise the ctd_tips
    // toast is shown instead.
    if(!TextUtils.isEmpty(contacts.get(0).getCtd())){
      ContactApi.getInstance().loadUrl(context,contacts.get(0).getCtd(),new OkCallback<CTDCallResult>(
          new OkJsonParser<CTDCallResult>() {
          }){
        // State 1 counts as success and switches to title texts 3 and 4 while the animation keeps
        // running; any other state shows the server's message and then the failed layout.
        public void handleResult(int id, CTDCallResult result) {
          sending = false;
          if (result.getResultState() == 1) {
            title1Text.setText(R.string.gd_phone_title3);
            title2Text.setText(R.string.gd_phone_title4);
            title1Text.setVisibility(View.VISIBLE);
            title2Text.setVisibility(View.VISIBLE);
          } else {
            ToastUtils.showToast(GdCtdPhoneActivity.this,result.getResultMsg());
            showFailedUi();
          }
        }

        @Override
        public void onSuccess(int id, CTDCallResult result) {
          handleResult(id,result);
        }

        @Override
        public void onFailure(Throwable e) {
          // Clearing the flag here lets a later retry from the report button send a new request.
          sending = false;
          showFailedUi();
          ToastUtils.showToast(context,getString(R.string.toast_request_fail));
        }
      });
    }else{
      ToastUtils.showToastById(GdCtdPhoneActivity.this, R.string.ctd_tips);
    }
  }

  private void showFailedUi() {
    // Stopping the animation and hiding its image marks the attempt as over; the now-visible
    // report button leads back through resetUi.
    animation.stop();
    animImage.setVisibility(View.INVISIBLE);
    title1Text.setText(R.string.gd_phone_title5);
    title2Text.setText(R.string.gd_phone_title6);
    title1Text.setVisibility(View.VISIBLE);
    title2Text.setVisibility(View.VISIBLE);
    backButton.setVisibility(View.VISIBLE);
    reportButton.setVisibility(View.VISIBLE);
    infoText.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Finishing on pause means this screen never stays in the back stack once the user leaves it.
    finish();
  }
}
