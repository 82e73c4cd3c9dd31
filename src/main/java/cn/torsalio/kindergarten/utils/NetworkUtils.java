/*
 * Checks whether the device has a usable active network and, when it does not, offers a dialog
 * that sends the user to the system wireless settings.
 */
package cn.torsalio.kindergarten.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.torsalio.kindergarten.R;

/**
 * 网络的工具类
 */
public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        boolean bisConnFlag = false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo network = conManager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active; the exception that
                // follows is caught below, so the method returns false in that case.
                bisConnFlag = network.isAvailable();
            }
            return bisConnFlag;
        } catch (Exception e) {
        }
        return bisConnFlag;
    }

    // 网络不可用提醒设置。
    public static void showNetworkDialog(final Context context) {

        // The builder needs a context that can host a dialog window, normally an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("提示");
        builder.setMessage("网络不可用，是否现在设置网络？ ");
        // Opens the wireless settings screen; neither button reports a result to the caller.
        builder.setPositiveButton("立刻设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }
}
