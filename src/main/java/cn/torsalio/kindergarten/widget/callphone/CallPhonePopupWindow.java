/*
 * Inflates a popup that shows one contact's name and phone number and wires its four buttons to
 * onClick. The call and SMS buttons go through ActivityUtils with the contact's phone, the
 * click-to-dial button starts GdCtdPhoneActivity with the contact under the extra "object", and
 * the cancel button does nothing more; every one of these taps then dismisses the popup.
 */
package cn.torsalio.kindergarten.widget.callphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.ui.ctd.GdCtdPhoneActivity;
import cn.torsalio.kindergarten.utils.ActivityUtils;

/**
 * Bottom popup for one contact: call, send an SMS, or place a click-to-dial call through
 * GdCtdPhoneActivity. The context must be an Activity.
 */
public class CallPhonePopupWindow extends PopupWindow implements View.OnClickListener {
    private final Activity activity;
    private final ContactsInformation contact;

    public CallPhonePopupWindow(Context context, ContactsInformation contact) {
        // Full width, as tall as its content; the final true makes the popup focusable so it takes
        // touches and the back key.
        super(LayoutInflater.from(context).inflate(R.layout.widget_call_phone_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The cast fails with ClassCastException if the context is not an Activity.
        this.activity = (Activity) context;
        this.contact = contact;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_call_contact)).setText(contact.getName() + "  " + contact.getPhone());
        view.findViewById(R.id.btn_call_phone).setOnClickListener(this);
        view.findViewById(R.id.btn_send_sms).setOnClickListener(this);
        view.findViewById(R.id.btn_ctd_call).setOnClickListener(this);
        view.findViewById(R.id.btn_call_cancel).setOnClickListener(this);
        // A transparent background together with setOutsideTouchable lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_call_phone) {
            ActivityUtils.dialPhone(activity, contact.getPhone());
        } else if (id == R.id.btn_send_sms) {
            ActivityUtils.sendSms(activity, contact.getPhone(), "");
        } else if (id == R.id.btn_ctd_call) {
            Intent intent = new Intent(activity, GdCtdPhoneActivity.class);
            // The contact travels whole in the intent, so ContactsInformation has to be
            // Serializable or Parcelable for putExtra to accept it.
            intent.putExtra("object", contact);
            activity.startActivity(intent);
        }
        // Runs after every button, so the cancel button needs no branch of its own.
        dismiss();
    }
}
