/*
 * Static helpers shared across screens: they open the image pager with its bundle extras, keep one
 * process-wide LocalBroadcastManager and tear down session resources on logout. They also style a
 * TextView as an attendance or temperature badge. Each badge method maps an integer code to a
 * label, a text color and a background drawable, then applies the background through
 * setBackgroundCompat.
 */
package cn.torsalio.kindergarten.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.thread.ThreadPoolManager;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.db.DatabaseHelper;
import cn.torsalio.kindergarten.db.MediaDB;
import cn.torsalio.kindergarten.db.NoticeDB;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.ImagePagerActivity;

import java.util.ArrayList;

public class AppHelper {

    /**
     * Filled lazily by getBroadcastManager and kept for the life of the process; later calls reuse
     * it whatever context they pass.
     */
    private static LocalBroadcastManager broadcastManager;

    /**
     * Bundle keys must match what ImagePagerActivity reads. This one always sets
     * iscan_edit_photo to 1.
     */
    public static void openImagePagerForResult(Activity activity, int requestCode, ArrayList<String> imgList, int postion, int fromPage) {

        Bundle bundle = new Bundle();
        bundle.putInt("imageIndex", postion);
        bundle.putInt("fromPage", fromPage);
        bundle.putInt("iscan_edit_photo", 1);
        bundle.putStringArrayList("imageUrls_string", imgList);
        ActivityUtils.startActivityForResultWithBundle(activity, ImagePagerActivity.class, requestCode, bundle);

    }

    /**
     * Starts the pager without asking for a result and sends only the start index and URL list;
     * unlike openImagePagerForResult it puts no fromPage or iscan_edit_photo key in the bundle.
     */
    public static void openImagePager(Activity activity, int postion, ArrayList<String> imgList) {
        Intent intent = new Intent(activity, ImagePagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("imageIndex", postion);
        bundle.putStringArrayList("imageUrls_string", imgList);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static LocalBroadcastManager getBroadcastManager(Context context) {
        if (null == broadcastManager) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }
        return broadcastManager;
    }

    /**
     * Stops the shared thread pool, closes the database through DatabaseHelper.exitDb, marks the
     * IM service not ready and stops it, then calls setInstance on each of the four DB classes.
     */
    public static void logout() {
        ThreadPoolManager.getInstance().shutdown();
        /*关闭数据库*/
        DatabaseHelper.exitDb();

        ZjmApplication.setServiceReady(false);
        ZjmApplication.stopImService();
        SendGroupMsgDao.setInstance();
        MediaDB.setInstance();
        NoticeDB.setInstance();
        ContactsDBHelper.setInstance();
    }


    /**
     * 正常：0,迟到1,早退2,未打卡3,请假4,旷课5,异常6
     */
    public static void setAttendanceStatus(Context context, int type, TextView textView) {
        // These are the values left when no branch matches; a text color of 0 is fully transparent
        // in ARGB, so the label is invisible as well as empty.
        int textColor = 0;
        int bg = 0;
        String typeStr = "";
        // Unlisted codes leave the text empty, with color 0 and no background.
        if (type == 0) {
            typeStr = "正常";
            textColor = context.getResources().getColor(R.color.green);
            bg = R.drawable.attendance_normal_bg;
        } else if (type == 1) {
            typeStr = "迟到";
            textColor = context.getResources().getColor(R.color.late);
            bg = R.drawable.attendance_late_bg;
        } else if (type == 2) {
            typeStr = "早退";
            textColor = context.getResources().getColor(R.color.app_theme_color);
            bg = R.drawable.attendance_early_bg;
        } else if (type == 3) {
            typeStr = "未打卡";
            textColor = context.getResources().getColor(R.color.not_time);
            bg = R.drawable.attendance_no_time_bg;
        } else if (type == 4) {
            typeStr = "请假";
            textColor = context.getResources().getColor(R.color.bright_blue);
            textView.setTextColor(context.getResources().getColor(R.color.bright_blue));
            bg = R.drawable.attendance_leave_bg;
        } else if (type == 5) {
            typeStr = "旷课";
            textColor = context.getResources().getColor(R.color.red);
            bg = R.drawable.attendance_absenteeism_bg;
        } else if (type == 6) {
            typeStr = "异常";
            textColor = context.getResources().getColor(R.color.nonormal);
            bg = R.drawable.attendance_nonormal_bg;
        }
        // Worked example: type 4 shows 请假 in bright_blue over attendance_leave_bg, while type 9
        // falls through every branch, so the view gets an empty string, transparent text and a
        // null background, which clears any badge left from an earlier binding.
        textView.setText(typeStr);
        textView.setTextColor(textColor);
        setBackgroundCompat(textView, bg == 0 ? null : ContextCompat.getDrawable(context, bg));

    }

    /**
     * 正常1,低烧2,中度发烧3,高烧4,异常0
     */
    public static void setTemperatureStatus(Context context, int type, TextView textView) {
        int textColor = 0;
        int bg = 0;
        String typeStr = "";
        // Codes here differ from setAttendanceStatus: 0 means abnormal rather than normal, and
        // only 0 to 4 are recognised. Several entries reuse attendance drawables, e.g. low fever
        // (2) draws attendance_late_bg and high fever (4) draws attendance_no_time_bg.
        if (type == 1) {
            typeStr = "正常";
            textColor = context.getResources().getColor(R.color.green);
            bg = R.drawable.attendance_normal_bg;
        } else if (type == 2) {
            typeStr = "低烧";
            textColor = context.getResources().getColor(R.color.late);
            bg = R.drawable.attendance_late_bg;
        } else if (type == 3) {
            typeStr = "中度发烧";
            textColor = context.getResources().getColor(R.color.middle_fever);
            bg = R.drawable.attendance_fever_bg;
        } else if (type == 4) {
            typeStr = "高烧";
            textColor = context.getResources().getColor(R.color.not_time);
            bg = R.drawable.attendance_no_time_bg;
        } else if (type == 0) {
            typeStr = "异常";
            textColor = context.getResources().getColor(R.color.nonormal);
            bg = R.drawable.attendance_nonormal_bg;
        }
        // Any other code, such as 5 or -1, leaves the text empty, the color transparent and the
        // background cleared.
        textView.setText(typeStr);
        textView.setTextColor(textColor);
        setBackgroundCompat(textView, bg == 0 ? null : ContextCompat.getDrawable(context, bg));
    }

    /**
     * View.setBackground exists from API 16 (Jelly Bean), so older devices use
     * setBackgroundDrawable; a null background removes the current one on both paths.
     */
    public static void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

}
