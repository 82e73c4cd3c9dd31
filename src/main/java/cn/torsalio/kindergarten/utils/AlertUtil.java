/*
 * One static helper builds and shows an AlertDialog with a message, an OK button, a cancel button
 * and a dismiss listener. It returns the dialog so the caller can close it.
 */
package cn.torsalio.kindergarten.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A two-button confirm dialog.
 */
public class AlertUtil {

    /** An empty title shows no title line. */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String okText, DialogInterface.OnClickListener okListener,
                                         String cancelText, DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnDismissListener dismissListener) {
        // A null button listener still lets that button close the dialog. The dismiss listener
        // fires whenever the dialog closes, including through either button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .setOnDismissListener(dismissListener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // show creates and displays the dialog in one step, so context must be able to host a
        // window, such as an Activity.
        return builder.show();
    }
}
