/*
 * Shows short toasts through one reused Toast. The first call creates it with that call's context,
 * and later calls only swap its text and show it again, so quick calls replace the message rather
 * than queue.
 */
package cn.torsalio.kindergarten.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(Context context, String toastStr) {
        if (toast == null) {
            toast = Toast.makeText(context, toastStr, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastStr);
        }
        toast.show();
    }

    public static void showToastById(Context context, int id) {
        if (toast == null) {
            toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getResources().getString(id));
        }
        toast.show();
    }
}
