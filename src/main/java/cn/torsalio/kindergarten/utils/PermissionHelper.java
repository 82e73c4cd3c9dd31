/*
 * Wraps ActivityCompat.requestPermissions with a fixed request code of 0, so
 * onRequestPermissionsResult receives 0 for every request made through it and has to tell requests
 * apart by their permissions array.
 */
package cn.torsalio.kindergarten.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {

    private Context context;

    private static final int requestCode = 0 ;

    private static PermissionHelper instance;

    private PermissionHelper(Context context) {
        this.context = context;
    }

    public static PermissionHelper getInstance(Context context) {
        if (null == instance) {
            synchronized (PermissionHelper.class) {
                if (null == instance) {
                    instance = new PermissionHelper(context);
                }
            }
            return new PermissionHelper(context);
        }
        return instance;
    }

    /**
     * The activity passed here receives the result, not the stored context; the varargs go through
     * as the permissions array.
     */
    public void requestPermissions(Activity activity, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);

    }
}
