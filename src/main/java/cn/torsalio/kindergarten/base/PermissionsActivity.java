/*
 * Runs as a short-lived screen that a caller opens through request, which passes the permission
 * array as an extra and starts the screen for a result. On its first resume it either asks the
 * system for the missing permissions or answers at once, when none are missing or none were
 * passed. The system's reply then sets the result and closes the screen.
 */
package cn.torsalio.kindergarten.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the permissions it is started with and answers the caller. MainActivity finishes on
 * Activity.RESULT_OK, so a refusal answers RESULT_OK and a grant answers PERMISSIONS_GRANTED.
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = Activity.RESULT_FIRST_USER;
    public static final int PERMISSIONS_DENIED = Activity.RESULT_OK;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;
    private boolean requested;

    public static void request(Activity activity, int requestCode, String[] permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again when the system permission dialog closes; the flag stops a second
        // request.
        if (requested) {
            return;
        }
        requested = true;
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions != null && new PermissionsChecker(this).lacksAnyPermission(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            setResult(PERMISSIONS_GRANTED);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        int result = PERMISSIONS_GRANTED;
        // A single refused permission is enough to answer PERMISSIONS_DENIED.
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        finish();
    }
}
