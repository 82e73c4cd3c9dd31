/*
 * Robolectric tests for the me tab, driven against the backend that AppHost.start brings up: the
 * teacher's summary and profile, the parent's birthday and name edits, the avatar upload, the kids
 * album and its picture pager, settings, and the update offer. setUp takes a deep copy of the
 * albums, studentInfo and roles lists, and restoreStore writes them back after each test, so edits
 * do not leak into the next test. Most tests log in through AppHost, open the me tab with
 * showMeTab, and then reach each screen by clicking and taking the next started screen. Checks
 * that depend on a server reply poll with AppHost.waitFor, and picture checks use waitWithClock,
 * which also advances the main looper's clock.
 */
package cn.torsalio.kindergarten.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.mqttservice.LoadDataService;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.ui.main.MainActivity;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.ImagePagerActivity;
import cn.torsalio.kindergarten.ui.usercenter.Alumb.KidsAlumbActivity;
import cn.torsalio.kindergarten.ui.usercenter.about.AboutHeEduActivity;
import cn.torsalio.kindergarten.ui.usercenter.personinfo.EditInfoActivity;
import cn.torsalio.kindergarten.ui.usercenter.personinfo.PersonDetailInfoActivity;
import cn.torsalio.kindergarten.ui.usercenter.setting.ClearDataActivity;
import cn.torsalio.kindergarten.ui.usercenter.setting.SettingActivity;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.LoginStorage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** The me tab: summary, profile and its edits, avatar, kids album and its picture pager, settings, update. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    /**
     * Handle on the running backend, whose store the tests read, change and restore.
     */
    private Backend backend;
    /** What the tests change in the backend's store, put back after each. */
    private final JSONObject saved = new JSONObject();

    @Before
    public void setUp() {
        backend = AppHost.start();
        // Round-trips each list through JSON text, so the snapshot is a separate copy that later
        // changes to the store cannot reach.
        for (String key : new String[]{"albums", "studentInfo", "roles"}) {
            saved.put(key, JSON.parseArray(backend.store.list(key).toJSONString()));
        }
        // the phone's shared storage, where the app keeps its caches, downloads and saved pictures
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restoreStore() {
        // Replaces each list the tests may have changed with its snapshot.
        for (String key : saved.keySet()) {
            backend.store.data.put(key, saved.getJSONArray(key));
        }
    }

    @Test
    public void meTabShowsTheTeachersClassesAndTheProfileTheirSubjects() {
        MainActivity main = AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        showMeTab(main);
        assertEquals("李老师", text(main, R.id.tv_name));
        // The teacher's classes are joined with a comma and a space; they appear only once loading
        // has finished.
        AppHost.waitFor("the classes", () -> "向日葵班, 月亮班".equals(text(main, R.id.tv_classname)));

        // Clicking the summary row opens the profile.
        main.findViewById(R.id.rv_mecenter).performClick();
        PersonDetailInfoActivity profile = AppHost.next(PersonDetailInfoActivity.class);
        assertEquals("向日葵班, 月亮班", text(profile, R.id.detail_info_class_name));
        // For a teacher this field shows the subjects, joined with the separator shown.
        AppHost.waitFor("the subjects", () -> "语文、美术".equals(text(profile, R.id.detail_info_enter_time_tv)));
        // The bottom section is hidden for a teacher.
        assertEquals(View.GONE, profile.findViewById(R.id.detail_info_bottom_layout).getVisibility());
    }

    @Test
    public void parentEditsTheBirthdayAndTheFathersNameAndSeesThemAfterReopening() {
        PersonDetailInfoActivity profile = openParentProfile();
        assertEquals("向日葵班", text(profile, R.id.detail_info_class_name));
        // The parents' names arrive with a later reply, so the test waits for them.
        AppHost.waitFor("the parents", () -> "王强".equals(text(profile, R.id.detail_info_father_name)));
        assertEquals("王芳", text(profile, R.id.detail_info_mother_name));

        // a birthday after the entry date (2024-09-01) is refused, an earlier one is saved
        profile.findViewById(R.id.detail_info_birthday_layout).performClick();
        // A date after the entry date is refused with a toast straight away, with no wait for the
        // server.
        pickDate(2025, 3, 1);
        assertEquals("出生日期不能大于入园时间", ShadowToast.getTextOfLatestToast());
        // An earlier date is sent; the saved toast follows the server's reply.
        pickDate(2021, 6, 2);
        AppHost.waitFor("the birthday saved", () -> "出生日期已保存".equals(ShadowToast.getTextOfLatestToast()));

        profile.findViewById(R.id.detail_info_father_layout).performClick();
        Intent edit = AppHost.nextIntent();
        // The row starts the editor with an action that names the field being edited.
        assertEquals(PersonDetailInfoActivity.fatherNameAction, edit.getAction());
        EditInfoActivity editor = AppHost.launch(edit);
        ((EditText) editor.findViewById(R.id.edit_info_et)).setText("王大伟");
        editor.tv_right_text.performClick();
        assertTrue(editor.isFinishing());
        // Hands the editor's result and data back to the profile, as the system would on return.
        shadowOf(profile).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("王大伟", text(profile, R.id.detail_info_father_name));
        AppHost.waitFor("the name saved", () -> "姓名已保存".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh profile screen loads again, which shows that all three values were stored.
        PersonDetailInfoActivity again = Robolectric.buildActivity(PersonDetailInfoActivity.class).setup().get();
        AppHost.waitFor("the saved values", () -> "王大伟".equals(text(again, R.id.detail_info_father_name)));
        // The picked wheels 2021, 6, 2 come back zero-padded as 2021-06-02.
        assertEquals("2021-06-02", text(again, R.id.detail_info_birthday_tv));
        assertEquals("王芳", text(again, R.id.detail_info_mother_name));
    }

    @Test
    public void aCroppedPictureIsUploadedSavedAsTheAvatarAndAnnounced() throws Exception {
        MainActivity main = AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
        showMeTab(main);
        main.findViewById(R.id.rv_mecenter).performClick();
        PersonDetailInfoActivity profile = AppHost.next(PersonDetailInfoActivity.class);
        // The backend's record for the parent's role, userId "201"; its avatarThumb shows whether
        // the upload landed.
        JSONObject role = backend.store.find("roles", "userId", "201");
        String before = role.getString("avatarThumb");

        // a change the server refuses, its session having ended, leaves the avatar as it was
        java.util.Map<String, Integer> sessions = new java.util.HashMap<>(backend.store.sessions);
        // Keeps a copy of the sessions, then empties them, so the server treats the next upload as
        // coming from a logged-out user.
        backend.store.sessions.clear();
        Intent refused = pickAndCrop(profile);
        // No cropper runs in the test, so the test writes the cropped picture itself to the path
        // the crop request named as its output.
        writePng(new File(((Uri) refused.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(refused, Activity.RESULT_OK, null);
        AppHost.waitFor("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the sessions so that the second upload is accepted.
        backend.store.sessions.putAll(sessions);
        // After the refusal, both the in-memory role and the stored role keep the old avatar.
        assertEquals(before, ZjmApplication.getInstance().getRole().getAvatarThumb());
        assertEquals(before, LoginStorage.getDefaultRole(profile).getAvatarThumb());

        Intent crop = pickAndCrop(profile);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(output.getPath()));
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // The server replaces the role's avatarThumb once the upload is accepted.
        AppHost.waitFor("the new avatar", () -> !before.equals(role.getString("avatarThumb")));
        String thumb = role.getString("avatarThumb");
        assertTrue(thumb, thumb.contains("/files/userpic/"));
        // The new thumb reaches the in-memory role and the stored role.
        AppHost.waitFor("the saved role", () -> thumb.equals(ZjmApplication.getInstance().getRole().getAvatarThumb()));
        assertEquals(thumb, LoginStorage.getDefaultRole(profile).getAvatarThumb());
        // the me tab hears of it at once
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "UPDATE_HEAD_URL".equals(i.getAction())).reduce((a, b) -> b).get();
        // Keeps the last matching broadcast, since reduce((a, b) -> b) returns the final element;
        // its extra carries the new thumb.
        assertEquals(thumb, broadcast.getStringExtra("NEW_HEAD_IMAGE_THUMB"));
    }

    @Test
    public void albumGroupsPhotosByDayAndALongPressDeletesOne() {
        KidsAlumbActivity album = openAlbum();
        RecyclerView list = ((cn.torsalio.kindergarten.widget.recycle.PullRecycler)
                album.findViewById(R.id.alumb_pullRecycler)).recyclerView;
        // The album lists two days.
        assertEquals(2, list.getAdapter().getItemCount());
        ViewGroup firstDay = (ViewGroup) list.getChildAt(0).findViewById(R.id.image_gridview);
        // The first day shows two photos.
        assertEquals(2, firstDay.getChildCount());

        View photo = firstDay.getChildAt(1).findViewById(R.id.image);
        // A long press shows the delete icon on that photo.
        photo.performLongClick();
        View delete = firstDay.getChildAt(1).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
        // After the deletion this owner's album holds two entries, and thumbId 2 is gone.
        AppHost.waitFor("the deletion", () -> albumIds().size() == 2);
        assertFalse(albumIds().contains(2));
        // The album reloads; it still has two days, and the first day now holds one photo.
        AppHost.waitFor("the reload", () -> list.getAdapter().getItemCount() == 2
                && ((ViewGroup) list.getChildAt(0).findViewById(R.id.image_gridview)).getChildCount() == 1);
    }

    @Test
    public void pagerSavesAPictureToThePhoneAndRemovesAnotherFromTheAlbum() {
        KidsAlumbActivity album = openAlbum();
        RecyclerView list = ((cn.torsalio.kindergarten.widget.recycle.PullRecycler)
                album.findViewById(R.id.alumb_pullRecycler)).recyclerView;
        ViewGroup firstDay = (ViewGroup) list.getChildAt(0).findViewById(R.id.image_gridview);
        // Tapping the first photo starts the pager.
        firstDay.getChildAt(0).findViewById(R.id.image).performClick();
        Intent open = AppHost.nextIntent();
        ImagePagerActivity pager = AppHost.launch(open);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.viewPager);
        // The indicator reads position/count, starting at 1/2.
        assertEquals("1/2", text(pager, R.id.indicator));
        waitWithClock("the picture", () -> pages.getChildCount() > 0
                && ((android.widget.ImageView) pages.getChildAt(0).findViewById(R.id.iv_image_thumb)).getDrawable() != null);

        // a double tap zooms the picture in (PhotoViewAttacher through PhotoGestureListener)
        android.widget.ImageView shown = (android.widget.ImageView) pages.getChildAt(0).findViewById(R.id.iv_image_thumb);
        float[] before = new float[9], after = new float[9];
        shown.getImageMatrix().getValues(before);
        tap(shown);
        tap(shown);
        shown.getImageMatrix().getValues(after);
        // A double tap must at least increase the horizontal scale by half again.
        assertTrue(after[android.graphics.Matrix.MSCALE_X] > before[android.graphics.Matrix.MSCALE_X] * 1.5f);
        // A double tap zooms only; unlike a single tap, it does not close the pager.
        assertFalse(pager.isFinishing());

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Menu item 0 saves the shown picture into the public Pictures folder.
        chooseMore(pager, 0);
        AppHost.waitFor("the saved picture", () -> pictures.listFiles() != null && pictures.listFiles().length == 1);
        assertEquals("图片已保存到手机", ShadowToast.getTextOfLatestToast());
        // Saving leaves both pages in place.
        assertEquals(2, pages.getAdapter().getCount());

        // Menu item 1 removes the shown picture from the album on the server.
        chooseMore(pager, 1);
        AppHost.waitFor("the removal", () -> albumIds().size() == 2);
        assertFalse(albumIds().contains(1));
        AppHost.waitFor("the pager", () -> pages.getAdapter().getCount() == 1);
        // After a removal the pager's result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());

        // a long press on the picture offers the menu too; a removal that cannot reach the server closes its dialog
        android.widget.ImageView last = (android.widget.ImageView) pages.getChildAt(0).findViewById(R.id.iv_image_thumb);
        waitWithClock("the last picture", () -> last.getDrawable() != null);
        ((Runnable) System.getProperties().remove("server.Backend.running")).run();
        // Builds a long press by hand: a down, one second of clock time, then an up at the same
        // point.
        long down = android.os.SystemClock.uptimeMillis();
        last.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        last.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // Picks removal with the backend stopped, so the request fails.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.waitFor("the failure", () -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog is closed.
        assertFalse(cn.torsalio.kindergarten.utils.DialogUtils.isShowing());
        // Starts the backend again for the tests that follow.
        Backend.start();

        // a single tap on the picture closes the pager
        tap(last);
        // A single tap finishes the pager once the clock has moved on.
        waitWithClock("the pager to close", pager::isFinishing);
    }

    @Test
    public void settingsClearPicturesKeepTheSwitchShowAboutAndExportCrashLogs() throws Exception {
        SettingActivity setting = openSettings();
        Context app = RuntimeEnvironment.getApplication();

        // clear the picture cache: its size is shown and asked about first
        File picture = new File(FileCacheUtils.getImageCacheDir(app), "a.jpg");
        // 2048 bytes, so the cache has a non-zero size to show.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[2048]);
        }
        setting.findViewById(R.id.setting_clean_cache_tv).performClick();
        ClearDataActivity clear = AppHost.next(ClearDataActivity.class);
        clear.findViewById(R.id.clear_pic_data).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String question = ((TextView) confirm.findViewById(R.id.tv_confirm_message)).getText().toString();
        // The confirmation question includes the cache's size, formatted the same way
        // FileCacheUtils formats it.
        assertTrue(question, question.contains(FileCacheUtils.getFormattedSize(FileCacheUtils.getImageCacheDir(app))));
        assertTrue(picture.exists());
        confirm.findViewById(R.id.btn_confirm_ok).performClick();
        // The file is deleted as soon as OK is pressed, with no wait.
        assertFalse(picture.exists());

        // the new-message switch is kept for this user, and the chat service reads it
        CheckBox newMessages = (CheckBox) setting.findViewById(R.id.setting_new_msg_checkbox);
        // The service is created but not started, and reads the switch's stored state; the switch
        // starts off.
        LoadDataService service = Robolectric.buildService(LoadDataService.class).get();
        assertFalse(service.isMessageEnabled());
        newMessages.performClick();
        assertTrue(service.isMessageEnabled());
        // A settings screen opened again shows the saved switch state.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CheckBox) reopened.findViewById(R.id.setting_new_msg_checkbox)).isChecked());

        setting.findViewById(R.id.setting_about_he_edu_layout).performClick();
        AboutHeEduActivity about = AppHost.next(AboutHeEduActivity.class);
        assertEquals("版本 1.1", text(about, R.id.about_version));

        // a crash is written to a log, which six quick taps export to the crash folder
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The default crash handler writes one crash-*.log file into the files folder.
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-") && name.endsWith(".log"));
        assertEquals(1, logs.length);
        File exported = new File(FileCacheUtils.getCrashDir(app), logs[0].getName());
        // Five taps, with queued main-thread work run after each, export nothing yet; the sixth
        // tap copies the log into the crash folder.
        for (int i = 0; i < 5; i++) {
            setting.tv_right_text.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertFalse(exported.exists());
        setting.tv_right_text.performClick();
        assertTrue(exported.exists());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndOfferedForInstall() {
        // Sets the latest version to 9.0 so the client sees a newer one; the finally block puts
        // the old value back.
        JSONObject version = backend.store.object("version");
        String latest = version.getString("latest");
        version.put("latest", "9.0");
        try {
            AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
            Dialog[] offer = new Dialog[1];
            // A one-slot array lets the lambda hand the matching dialog out to the test.
            AppHost.waitFor("the update offer", () -> (offer[0] = shownWithMessage(version.getString("updateMsg"))) != null);
            offer[0].findViewById(R.id.btn_confirm_ok).performClick();

            // After the download, the next started intent offers the APK for installing.
            Intent install = AppHost.nextIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            // The downloaded file has the same length as the one the backend serves.
            assertEquals(new File("stubs/server/files/app/kindergarten-1.1.apk").length(), apk.length());
        } finally {
            version.put("latest", latest);
        }
    }

    // ---- helpers ----

    private static void showMeTab(MainActivity main) {
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(3);
        AppHost.waitFor("the me tab", () -> main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) != null);
    }

    /**
     * Reads a TextView's text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PersonDetailInfoActivity openParentProfile() {
        MainActivity main = AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
        showMeTab(main);
        main.findViewById(R.id.rv_mecenter).performClick();
        return AppHost.next(PersonDetailInfoActivity.class);
    }

    private KidsAlumbActivity openAlbum() {
        MainActivity main = AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
        showMeTab(main);
        assertEquals("宝宝相册", text(main, R.id.item_album_text));
        main.findViewById(R.id.rl_item_album).performClick();
        KidsAlumbActivity album = AppHost.next(KidsAlumbActivity.class);
        RecyclerView list = ((cn.torsalio.kindergarten.widget.recycle.PullRecycler)
                album.findViewById(R.id.alumb_pullRecycler)).recyclerView;
        // Waits until the adapter has data and the rows are laid out, since tests go on to read
        // child views.
        AppHost.waitFor("the album", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return album;
    }

    private SettingActivity openSettings() {
        MainActivity main = AppHost.login(AppHost.PARENT, AppHost.PASSWORD);
        showMeTab(main);
        main.findViewById(R.id.rl_item_setting).performClick();
        return AppHost.next(SettingActivity.class);
    }

    private List<Integer> albumIds() {
        List<Integer> ids = new ArrayList<>();
        // Reads the list while holding the store's lock, so no other holder of that lock changes
        // it during the loop.
        synchronized (backend.store) {
            for (Object o : backend.store.list("albums")) {
                // Keeps only this owner's entries and collects their thumbIds.
                if ("2_201".equals(((JSONObject) o).getString("owner"))) {
                    ids.add(((JSONObject) o).getIntValue("thumbId"));
                }
            }
        }
        return ids;
    }

    /** Sets the picker's wheels (month 1-12) and confirms. */
    private static void pickDate(int year, int month, int day) {
        // The picker is the most recently shown dialog.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(month);
        ((NumberPicker) picker.findViewById(R.id.np_day)).setValue(day);
        picker.findViewById(R.id.btn_time_ok).performClick();
    }

    /** Opens the avatar row's popup, picks a picture from the album and returns the crop request. */
    private static Intent pickAndCrop(PersonDetailInfoActivity profile) throws Exception {
        // Clicking the profile's root row opens the avatar popup.
        profile.findViewById(R.id.detail_info_root).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = AppHost.nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The chosen picture is a real PNG in the cache folder, returned as the picker's result.
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.png");
        writePng(chosen);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Intent crop = AppHost.nextIntent();
        // The profile then asks for a crop with the camera crop action.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    private static void writePng(File file) throws Exception {
        // A 40×40 picture filled with one colour, written as PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** As AppHost.waitFor, with the clock running: Picasso's dispatcher delivers its pictures after a delay. */
    private static void waitWithClock(String what, java.util.function.BooleanSupplier done) {
        AppHost.waitFor(what, () -> {
            // Advances the main looper's clock by 100 ms before each check, so delayed deliveries
            // get to run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static Dialog shownWithMessage(String message) {
        // Scans every dialog shown so far and returns the first one still showing with this
        // message; null lets waitFor keep polling.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = (TextView) dialog.findViewById(R.id.tv_confirm_message);
            if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    private static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // A down and an up 50 ms apart at the view's centre; the 100 ms advance afterwards lets
        // the gesture handling finish, so two calls make a double tap.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private static void chooseMore(ImagePagerActivity pager, int item) {
        // The more button opens the pager's item menu, which is the latest alert dialog.
        pager.findViewById(R.id.iv_more).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
    }
}
