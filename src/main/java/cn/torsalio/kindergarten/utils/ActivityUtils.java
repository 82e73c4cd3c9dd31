/*
 * Static helpers that build an explicit Intent for an Activity class, optionally attach extras,
 * and start it from an Activity or a support Fragment. Each start is either plain or for a result
 * under a caller-chosen request code, which comes back to the starter's onActivityResult. Other
 * helpers open the dialer or SMS app for a number. The two install helpers only build and return
 * an Intent for an APK; the caller must start it.
 */
package cn.torsalio.kindergarten.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.Serializable;

public class ActivityUtils {
    /**
     * 打开Activity
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivity(Activity fromActivity,
                                     Class<?> toActivity) {
        // Naming the target class makes the Intent explicit, so it resolves to that component
        // without intent-filter matching.
        Intent intent = new Intent(fromActivity, toActivity);
        fromActivity.startActivity(intent);
    }

    /**
     * 打开Activity
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityForResultWithBundle(Activity fromActivity,
                                                        Class<?> toActivity, int requestCode, Bundle b) {
        Intent intent = new Intent(fromActivity, toActivity);
        // putExtras copies every entry of the Bundle into the Intent; the target reads them with
        // getIntent().getExtras().
        intent.putExtras(b);
        // requestCode is handed back to this Activity's onActivityResult with the result; a
        // negative code makes Android treat the launch as a plain start with no result.
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开Activity
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityWithBundle(Activity fromActivity,
                                               Class<?> toActivity, Bundle b) {
        Intent intent = new Intent(fromActivity, toActivity);
        intent.putExtras(b);
        fromActivity.startActivity(intent);
    }

    /**
     * 打开Activity 携带一个int类型
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityWithInt(Activity fromActivity,
                                            Class<?> toActivity, String key, int value) {
        Intent intent = new Intent(fromActivity, toActivity);
        // The target reads this value with getIntExtra(key, default), which gives the default when
        // the key is absent.
        intent.putExtra(key, value);
        fromActivity.startActivity(intent);
    }

    /**
     * 打开Activity 携带一个String类型
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityWithString(Activity fromActivity,
                                               Class<?> toActivity, String key, String value) {
        Intent intent = new Intent(fromActivity, toActivity);
        intent.putExtra(key, value);
        fromActivity.startActivity(intent);
    }

    /**
     * 打开Activity 携带一个int类型
     *
     * @param fromFragment
     * @param toActivity
     */
    public static void startFragmentActivityForResultWithInt(Fragment fromFragment,
                                                             Class<?> toActivity, int requestCode, String key,
                                                             int value) {
        // getContext() supplies the host as the Intent's Context, so the fragment must be attached
        // when this runs.
        Intent intent = new Intent(fromFragment.getContext(), toActivity);
        intent.putExtra(key, value);
        // Starting from the Fragment routes the result to this fragment's onActivityResult, not
        // only the host's; the support library accepts only request codes that fit in the lower 16
        // bits.
        fromFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开Activity 携带一个int类型
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityForResultWithInt(Activity fromActivity,
                                                     Class<?> toActivity, int requestCode, String key, int value) {
        Intent intent = new Intent(fromActivity, toActivity);
        intent.putExtra(key, value);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开Activity 携带一个long类型
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityForResultWithLong(Activity fromActivity,
                                                      Class<?> toActivity, int requestCode, String key, long value) {
        Intent intent = new Intent(fromActivity, toActivity);
        // The long putExtra overload is chosen by the parameter's type, so the target must read it
        // with getLongExtra; getIntExtra on the same key returns its default.
        intent.putExtra(key, value);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开Activity
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityWithSerializable(Activity fromActivity,
                                                     Class<?> toActivity, String key, Serializable value) {
        Intent intent = new Intent(fromActivity, toActivity);
        // The Serializable overload stores the object itself; it is serialized only when the
        // Intent crosses a process boundary, so the target may get a copy.
        intent.putExtra(key, value);
        fromActivity.startActivity(intent);
    }

    /**
     * 打开Activity 携带一个parcelable数据
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityWithParcelable(Activity fromActivity,
                                                   Class<?> toActivity, String key, Parcelable value) {
        Intent intent = new Intent(fromActivity, toActivity);
        // The target reads the object back with getParcelableExtra(key).
        intent.putExtra(key, value);
        fromActivity.startActivity(intent);
    }

    /**
     * 打开Activity
     *
     * @param fromActivity
     * @param toActivity
     */
    public static void startActivityForResult(Activity fromActivity,
                                              Class<?> toActivity, int requestCode) {
        Intent intent = new Intent(fromActivity, toActivity);
        // No extras are attached; requestCode alone identifies this launch in onActivityResult.
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开Activity
     *
     * @param fromFragment
     * @param toActivity
     */
    public static void startFragmentActivityForResult(Fragment fromFragment,
                                                      Class<?> toActivity, int requestCode) {
        // getActivity() supplies the Context, so the fragment must be attached to its host when
        // this runs.
        Intent intent = new Intent(fromFragment.getActivity(), toActivity);
        fromFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开Activity
     *
     * @param fromFragment
     * @param toActivity
     */
    public static void startFragmentActivityForResultWithBundle(
            Fragment fromFragment, Class<?> toActivity, int requestCode, Bundle b) {
        Intent intent = new Intent(fromFragment.getActivity(), toActivity);
        // The Bundle's entries are copied in before the start, so later changes to b do not reach
        // the launched Activity.
        intent.putExtras(b);
        fromFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * <p> 启动一个Activity，如果task存在，则向上切换到对应的acitivity，之上的activity出栈
     *
     * @param fromActivity 发起Activity
     * @param toActivity   需要打开的Activity
     */
    public static void startActivityClearTop(Activity fromActivity, Class<?> toActivity) {
        Intent intent = new Intent(fromActivity, toActivity);
        // setFlags replaces any earlier flags. With CLEAR_TOP and the standard launch mode, a
        // target already in the task has the activities above it finished and is itself recreated
        // with this Intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fromActivity.startActivity(intent);
    }

    /**
     * 打开拨号界面
     *
     * @param activity
     * @param phone
     */
    public static void dialPhone(Activity activity, String phone) {

        // ACTION_DIAL only fills the number into the dialer for the user to confirm, so no call
        // permission is needed; phone is appended to tel: as given.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                + phone));
        activity.startActivity(dialIntent);
    }

    /**
     * 打开发短信界面
     *
     * @param activity
     * @param phone
     * @param body
     */
    public static void sendSms(Activity activity, String phone, String body) {
        // Opens the messaging app addressed to phone through the sms: URI, with body as the text.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("sms:" + phone));
        // Messaging apps read the sms_body extra as the pre-filled message text.
        sendIntent.putExtra("sms_body", body);
        activity.startActivity(sendIntent);

    }

    /**
     * 创建安装应用程序Intent
     *
     * @param apkUri 下载的apk的Uri
     * @return 创建安装应用程序Intent
     */
    public static Intent createInstallIntentFromUri(Uri apkUri) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the returned Intent be started from a non-Activity Context, such as a
        // service or receiver.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The APK MIME type lets the system package installer claim this VIEW Intent.
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        return installIntent;
    }


    /**
     * 创建安装应用程序Intent
     *
     * @param apkPath 安装文件的路径
     * @return 创建安装应用程序Intent
     */
    public static Intent createInstallIntentFromPath(String apkPath) {
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        // Uri.fromFile turns the path into a file: URI; unlike the Uri version, the action is set
        // after the flags, with the same result.
        installIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        return installIntent;
    }
}
