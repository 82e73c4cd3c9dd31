package cn.torsalio.kindergarten.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Decoding, compressing and capturing bitmaps.
 */
public class BitmapUtils {
    /** Longest side of an image prepared for upload. */
    private static final int UPLOAD_SIZE = 1280;
    private static final int UPLOAD_QUALITY = 80;

    /**
     * Writes each image as a downsampled JPEG into the temp folder, in the given order, for
     * upload. An image that can't be decoded is copied as it is.
     */
    public static ArrayList<File> compressImagesToFiles(Context context, List<String> paths) {
        ArrayList<File> files = new ArrayList<File>();
        String dir = FileCacheUtils.getTempDir(context);
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            File out = new File(dir, "upload_" + System.currentTimeMillis() + "_" + i + ".jpg");
            try {
                Bitmap bitmap = decodeSampledBitmap(path, UPLOAD_SIZE, UPLOAD_SIZE);
                if (bitmap != null) {
                    FileOutputStream fos = new FileOutputStream(out);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, fos);
                    fos.close();
                } else {
                    FileCacheUtils.copyFile(path, out.getPath());
                }
                files.add(out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return files;
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils2.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes so that the image covers at least reqWidth x reqHeight, for a thumbnail crop. */
    public static Bitmap decodeBitmapWithContentSizeFromPath(String path, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(path, reqWidth, reqHeight);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The window's content as a bitmap, without the status bar; null before layout. */
    public static Bitmap captureContentWithoutStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int top = Math.max(0, Math.min(frame.top, decor.getHeight() - 1));
        Bitmap full = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(full));
        return Bitmap.createBitmap(full, 0, top, full.getWidth(), full.getHeight() - top);
    }
}
