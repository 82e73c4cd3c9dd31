/*
 * Prepares pictures for upload and display. compressImagesToFiles shrinks each picture through
 * decodeSampledBitmap, which reads only the picture's bounds first and lets calculateInSampleSize
 * pick a power-of-two reduction, then writes JPEGs into FileCacheUtils' temp folder. The other
 * helpers turn a drawable into a bitmap, capture the visible window below the status bar, save a
 * bitmap as a full-quality JPEG with a toast on failure, and mask a bitmap to rounded corners. The
 * methods are static and share no state.
 */
package cn.torsalio.kindergarten.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.torsalio.kindergarten.base.ZjmApplication;

import java.io.ByteArrayOutputStream;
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
    /**
     * JPEG quality, on compress's 0 to 100 scale, for files written for upload.
     */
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
            // The time and the index together keep names distinct within one call, even when
            // several files are written in the same millisecond.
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
        // First pass: only outWidth and outHeight are filled, and no pixels are allocated, so the
        // sample size is chosen before a large picture is loaded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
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
        // Drawables with no intrinsic size, such as a plain color, report -1, and createBitmap
        // rejects sizes below 1.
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
        // Clamping keeps the crop at least one row high. For example, a 1920-pixel decor with
        // frame.top 72 yields a bitmap 1848 rows high.
        int top = Math.max(0, Math.min(frame.top, decor.getHeight() - 1));
        Bitmap full = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(full));
        return Bitmap.createBitmap(full, 0, top, full.getWidth(), full.getHeight() - top);
    }

    /**
     * 计算图片采样率
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A picture that already fits in both dimensions keeps sample size 1. The loop doubles
        // only while both halved sides still exceed the request. For example, 4000x3000 with
        // 1280x1280 requested: halves are 2000 and 1500, 1 becomes 2, then 1000 is not above 1280,
        // so 2 is returned and the picture decodes at 2000x1500.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 将图片以JPEG格式保存到文件
     *
     * @param bitmap
     * @param filePath
     * @throws Exception
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) throws Exception {
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.close();
            File file = new File(filePath);
            // Creating missing parent folders lets callers pass a path in a folder that does not
            // exist yet.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(ZjmApplication.getContext(), "保存图片失败");
            // The caller still sees the failure after the toast is shown.
            throw e;
        } finally {
            if (null != fos) {
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap result = null;
        if (bitmap == null) {
            return result;
        }
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the canvas to transparent, so only the rounded rectangle drawn next is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        // Only this color's full alpha matters: SRC_IN keeps the bitmap's pixels where the
        // rectangle is opaque and leaves the cut corners transparent.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return result;
    }
}
