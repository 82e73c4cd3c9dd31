/*
 * Robolectric tests for the photo picker grid, the compose screen's camera and album buttons, and
 * the class picker list, all driven through helpers that find a row's view holder by adapter
 * position. A content provider registered under the media store authority answers image queries
 * from a static list of paths. The photo test fills that list and later extends it to make the
 * picker reload. Because the list is static and shared by the tests, the photo test clears it
 * first. The compose and class tests start the app host and log in as the teacher before opening
 * their screens.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.testsupport.AppHost;
import cn.torsalio.kindergarten.widget.recycle.PullRecycler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The compose screen's camera and album, the photo picker and the class picker. */
@RunWith(RobolectricTestRunner.class)
public class SendHomelandCirclePickersTest {

    /**
     * Returns null for a position whose row is not laid out, so callers wait for a non-null holder
     * before using it.
     */
    static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Binds the row's holder to its position again, as scrolling it away and back does. */
    static void rebind(RecyclerView list, int position) {
        // Waits first because binding a null holder would throw.
        AppHost.waitFor("the row", () -> holder(list, position) != null);
        // Calling the adapter's bind directly makes the row's check state come from the adapter's
        // own data, not from whatever the view last showed.
        list.getAdapter().bindViewHolder(holder(list, position), position);
    }

    static void tap(RecyclerView list, int position) {
        // The click target is the thumbnail inside the row, not the row's item view.
        holder(list, position).itemView.findViewById(R.id.iv_photo_thumb).performClick();
    }

    static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) holder(list, position).itemView.findViewById(R.id.check_markView)).isChecked();
    }

    @Test
    public void photoPickerShowsTheSelectionKeepsNineAtMostAndReloadsWithoutDuplicates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the static list so that paths left by another test in the same process do not
        // show up as extra photos.
        Photos.paths.clear();
        for (String name : new String[]{"p0.png", "p1.png", "p2.png", "p3.png"}) {
            File f = new File(app.getCacheDir(), name);
            Files.copy(new File("stubs/server/files/seed/student.png").toPath(), f.toPath());
            Photos.paths.add(f.getPath());
        }
        // Holds back the fourth photo so the first load shows three, then adds it later to trigger
        // a reload.
        String fourth = Photos.paths.remove(3);
        // Registers the provider under the media store authority so the picker's loader queries
        // it.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // Eight photos that are not in the grid are already selected, so one tap reaches the limit
        // of nine.
        ArrayList<String> eight = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            eight.add("/sdcard/DCIM/x" + i + ".jpg");
        }
        PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class,
                new Intent(app, PickImageActivity.class).putStringArrayListExtra("albumSelectedPicture", eight)).setup().get();
        RecyclerView grid = ((PullRecycler) pick.findViewById(R.id.recyclerView_pickimage)).recyclerView;
        // Waits for the count and for the last row to be bound, because tap reads holders without
        // waiting.
        AppHost.waitFor("the photos", () -> grid.getAdapter().getItemCount() == 3 && holder(grid, 2) != null);

        // the ninth is taken, the tenth is refused and stays unchecked when it is bound again
        tap(grid, 0);
        // 8 preselected plus p0 makes 9, so tapping p1 is refused with the limit toast.
        tap(grid, 1);
        assertEquals(pick.getString(R.string.msg_amount_limit), ShadowToast.getTextOfLatestToast());
        rebind(grid, 1);
        assertFalse(checked(grid, 1));
        // Both taps are refused while nine are selected, so the title count stays at 9.
        tap(grid, 1);
        tap(grid, 2);
        assertEquals(pick.getString(R.string.select_pic_count, 9), pick.tv_right_text.getText().toString());
        // a photo taken off stays unchecked when it is bound again
        tap(grid, 0);
        rebind(grid, 0);
        assertFalse(checked(grid, 0));

        // the preview takes the photo off again: the count follows it
        tap(grid, 0);
        pick.findViewById(R.id.preview_image).performClick();
        Intent preview = shadowOf(pick).getNextStartedActivityForResult().intent;
        // The preview returns only the eight other paths, so p0 counts as removed; that frees one
        // slot, which p1 takes and p2 is then refused.
        shadowOf(pick).receiveResult(preview, Activity.RESULT_OK, new Intent().putStringArrayListExtra("albumSelectedPicture", eight));
        rebind(grid, 0);
        assertFalse(checked(grid, 0));
        tap(grid, 1);
        assertTrue(checked(grid, 1));
        tap(grid, 2);
        assertFalse(checked(grid, 2));

        // the media store changes: the grid shows each photo once
        Photos.paths.add(fourth);
        // Reports a content change on loader 0 so the picker queries the provider again and
        // rebuilds the grid.
        pick.getSupportLoaderManager().getLoader(0).onContentChanged();
        AppHost.waitFor("the new photo", () -> grid.getAdapter().getItemCount() >= 4);
        // Checked as exactly 4 after waiting for at least 4, so a reload that appended rows twice
        // would fail here.
        assertEquals(4, grid.getAdapter().getItemCount());
        pick.tv_right_text.performClick();
        // The eight preselected paths plus p1 give nine distinct paths; a duplicate in the result
        // would shrink the set below nine.
        assertEquals(9, new HashSet<>(shadowOf(pick).getResultIntent().getStringArrayListExtra("albumSelectedPicture")).size());
    }

    @Test
    public void cameraAndAlbumWaitForThePermissionAndTwoPhotosInAMinuteAreBothKept() {
        AppHost.start();
        AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        // Denying both permissions makes the screen request each one before it opens the camera or
        // the album.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A mounted external storage state lets the screen go on to start the capture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider answers the media store call that the capture makes before the camera
        // starts.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        SendHomelandCircleActivity send = Robolectric.buildActivity(SendHomelandCircleActivity.class).setup().get();
        GridView images = send.findViewById(R.id.gridview_addImage);

        popup(images, 0, R.id.btn_take_photo);
        askedAndAllowed(send, Manifest.permission.CAMERA);
        Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A null result intent is enough, because the capture writes to a file the screen chose
        // before starting the camera.
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera permission is already granted, so this capture starts without a permission
        // request.
        popup(images, 1, R.id.btn_take_photo);
        Intent second = shadowOf(send).getNextStartedActivityForResult().intent;
        shadowOf(send).receiveResult(second, Activity.RESULT_OK, null);
        List<String> taken = ((ImageGridAdapter) images.getAdapter()).getPaths();
        // Two captures taken moments apart must leave two distinct paths, not one overwritten
        // file.
        assertEquals(2, new HashSet<>(taken).size());

        popup(images, 2, R.id.btn_pick_photo);
        askedAndAllowed(send, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent album = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(PickImageActivity.class.getName(), album.getComponent().getClassName());
        // The album receives the photos taken so far as its preselection.
        assertEquals(taken, album.getStringArrayListExtra("albumSelectedPicture"));
    }

    static void popup(GridView images, int cell, int button) {
        // Clicking a cell with a null view is enough to open the screen's popup, which the shadow
        // application records as its latest popup window.
        images.performItemClick(null, cell, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
    }

    /** The screen's last start asks for the permission (it opens nothing after it meanwhile), and the user allows it. */
    static void askedAndAllowed(SendHomelandCircleActivity send, String permission) {
        // The permission request goes out as an activity start for a result, so it is the next
        // started intent.
        Intent ask = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        // Only the one permission is requested, not both that were denied.
        assertEquals(Arrays.asList(permission), Arrays.asList(shadowOf(send).getLastRequestedPermission().requestedPermissions));
        // Grants before delivering the result, so that a permission check made in the screen's
        // callback also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The result carries the names and results extras in the same form the platform's
        // permission request returns them.
        shadowOf(send).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void classPickerKeepsATickWhenTheRowIsBoundAgainAndARefreshEmptiesTheSelection() {
        AppHost.start();
        AppHost.login(AppHost.TEACHER, AppHost.PASSWORD);
        SelectClassActivity select = Robolectric.buildActivity(SelectClassActivity.class).setup().get();
        PullRecycler pull = select.findViewById(R.id.pullRecycler_select_class);
        RecyclerView list = pull.recyclerView;
        // Waits for both class rows to be bound before clicking them.
        AppHost.waitFor("the classes", () -> list.getAdapter().getItemCount() == 2 && holder(list, 1) != null);

        holder(list, 0).itemView.performClick();
        rebind(list, 0);
        // The tick survives a rebind only if the adapter keeps the selection in its data.
        assertTrue(((CheckBox) holder(list, 0).itemView.findViewById(R.id.checkbox_item_class)).isChecked());

        pull.refresh();
        // The wait also requires row 0 to be unticked, so it only ends once the refresh has
        // rebound the rows with the selection cleared.
        AppHost.waitFor("the classes again", () -> list.getAdapter().getItemCount() == 2 && holder(list, 1) != null
                && !((CheckBox) holder(list, 0).itemView.findViewById(R.id.checkbox_item_class)).isChecked());
        holder(list, 1).itemView.performClick();
        String name = ((TextView) holder(list, 1).itemView.findViewById(R.id.tv_item_class_name)).getText().toString();
        select.tv_right_text.performClick();
        // Only row 1, ticked after the refresh, is returned, both by name and by a single id.
        assertEquals(Arrays.asList(name), shadowOf(select).getResultIntent().getStringArrayListExtra("selected_class"));
        assertEquals(1, shadowOf(select).getResultIntent().getStringArrayListExtra("selected_classId").size());
    }

    /** The device's media store. */
    public static class Photos extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself and it must read the
         * paths the test filled in.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, while each row's six values go by position:
            // path, file name, 0, MIME type, 1, and the path's index in the list; MatrixCursor
            // rejects a row whose length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                // indexOf finds the first match, so a path listed twice would give both rows the
                // same index.
                cursor.addRow(new Object[]{path, new File(path).getName(), 0, "image/png", 1, paths.indexOf(path)});
            }
            return cursor;
        }

        /** Android scans the file that a capture is to write before the camera starts. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any method name the same way, returning a file URI for the path passed as
            // arg under the stream key.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, matching the MIME type in the query rows.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
