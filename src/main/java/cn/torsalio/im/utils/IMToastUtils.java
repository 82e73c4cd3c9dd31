/*
 * Shows a short toast with the given text on the given context.
 */
package cn.torsalio.im.utils;

import android.content.Context;
import android.widget.Toast;

public class IMToastUtils {
    public static void toastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
