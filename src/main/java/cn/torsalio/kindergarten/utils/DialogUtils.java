package cn.torsalio.kindergarten.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one progress dialog the screens show while they wait.
 */
public class DialogUtils {

    private static ProgressDialog dialog;

    public static void show(Context context, String msg) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.show();
    }

    public static void showDialog(Context context, String msg) {
        show(context, msg);
    }

    public static void setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the dialog's window is already gone with its activity
            }
            dialog = null;
        }
    }

    /** May be called from any thread. */
    public static void dismissDialog() {
        new Handler(Looper.getMainLooper()).post(DialogUtils::dismiss);
    }
}
