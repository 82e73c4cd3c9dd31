package cn.torsalio.kindergarten.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.torsalio.kindergarten.base.ZjmApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils2 {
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
        // outWidth and outHeight must already be set in options. Returns 1 when the image already
        // fits. Otherwise returns the largest power of two that keeps both halved sides above the
        // request, e.g. 4000x3000 requested at 1000x750 gives 2.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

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
        // Writes a JPEG at quality 100 and creates parent folders as needed. On failure it shows a
        // toast and rethrows, so callers still see the exception.
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.close();
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(ZjmApplication.getContext(), "保存图片失败");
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
        // Null in, null out.
        if (bitmap == null) {
            return result;
        }
        // ARGB_8888 keeps an alpha channel, so the cut corners stay transparent.
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        int color = 0xff424242;
        paint.setColor(color);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn. The paint colour
        // never shows; only its opaque alpha matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return result;
    }

}
