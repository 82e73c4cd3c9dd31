/*
 * Writes PNG files to the cache and loads them into ImageViews through the ImageLoader singleton.
 * A cell is asked first for a picture and then for an empty path, as a reused list row would be. A
 * later load into a second view serves as a marker that the first load has finished. After that,
 * the cell must still hold what the empty-path call set.
 */
package cn.torsalio.kindergarten.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import cn.torsalio.kindergarten.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Thumbnails loaded off the main thread into list cells that are reused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoaderTest {

    @Test
    public void aReusedCellWithNoPictureKeepsItsEmptyImageWhenTheOldLoadEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView cell = new ImageView(context);
        ImageView other = new ImageView(context);
        ImageLoader.getInstance().loadImage(png(context, "old.png"), 40, R.mipmap.default_pic, cell);
        ImageLoader.getInstance().loadImage("", 40, R.mipmap.default_pic, cell);
        // The drawable set by the empty-path call is kept so the final check can compare by
        // identity.
        Drawable empty = cell.getDrawable();

        // the loader answers in order: once a later picture is shown, the old one has come back too
        ImageLoader.getInstance().loadImage(png(context, "later.png"), 40, 0, other);
        // Waits up to 10 s of wall time. Each pass sleeps 10 ms and then runs the main looper's
        // queued tasks, where loaded results are posted.
        long end = System.currentTimeMillis() + 10000;
        while (other.getDrawable() == null) {
            assertTrue("timed out waiting for the later picture", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the stale old.png result had been applied to the reused cell, it would hold a
        // different drawable and this fails.
        assertSame(empty, cell.getDrawable());
    }

    private static String png(Context context, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        // An 80x80 filled bitmap saved as PNG gives a real file that decodes; it is twice the 40
        // requested in the loads.
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
