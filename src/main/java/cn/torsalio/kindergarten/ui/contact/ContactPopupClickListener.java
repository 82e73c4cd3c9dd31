/*
 * Opens a CallPhonePopupWindow for one contact. The listener captures a context and a contact when
 * it is built. Each click, unless DoubleClickGuard.isFastDoubleClick() reports true, goes through
 * showContactPopup to showPopupWindow. The contact adapters also call the static pair directly
 * with their own activity.
 */
package cn.torsalio.kindergarten.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.torsalio.kindergarten.bean.ContactsInformation;
import cn.torsalio.kindergarten.widget.DoubleClickGuard;
import cn.torsalio.kindergarten.widget.callphone.CallPhonePopupWindow;

/**
 * Describe: 弹出pop的点击事件
 */
public class ContactPopupClickListener implements View.OnClickListener{

    private Context                context;
    private ContactsInformation contact;

    public ContactPopupClickListener(Context ctx, ContactsInformation contact) {
        this.context = ctx;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickGuard.isFastDoubleClick()) {
            return;
        }
        showContactPopup(context, contact);
    }

    /**
     * show Contact Popup
     * @param context
     * @param contact
     */
    public static void showContactPopup(Context context ,ContactsInformation contact){
        showPopupWindow(context, contact);
    }

    /**
     * @ des:show Popup Window
     */
    public static void showPopupWindow(Context context , ContactsInformation contact) {
        CallPhonePopupWindow window = new CallPhonePopupWindow(context,
                contact);
        // The context must be an Activity or this cast throws; the popup is anchored to its decor
        // view at the bottom, horizontally centred, with zero offsets.
        window.showAtLocation(((Activity) context).getWindow()
                        .getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0
        );
    }


}
