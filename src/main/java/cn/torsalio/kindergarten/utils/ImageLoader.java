/*
 * Loads local image files as square thumbnails off the main thread and caches them in memory.
 * loadImage tags the ImageView with the requested path and shows a cached bitmap at once if there
 * is one. Otherwise it shows an optional placeholder and queues a decode on one worker thread. A
 * main-looper Handler then sets the bitmap only if the view's tag still holds that path, so a
 * recycled view does not show an image for a path it no longer displays.
 */
package cn.torsalio.kindergarten.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步线程加载图片
 */
public class ImageLoader {

    /**
     * Created eagerly, so every caller shares the one cache and the one worker thread.
     */
    private static ImageLoader instance = new ImageLoader();

    //图片缓存
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(50);

    //线程池
    private final ExecutorService threadPool = Executors.newFixedThreadPool(1);

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * 加载图片
     */
    public void loadImage(final String path, final int reqSize, int viewEmptyId, final ImageView imageView) {
        // An empty path never touches the cache, and clears the tag so that a load still pending
        // for the view's previous path is not shown. With viewEmptyId <= 0 the view keeps its
        // previous image.
        if (TextUtils.isEmpty(path)) {
            imageView.setTag(null);
            //地址为空，显示空图片
            if (viewEmptyId > 0) {
                imageView.setImageResource(viewEmptyId);
            }
            return;
        }
        //标记地址
        imageView.setTag(path);
        //获取缓存图片
        final Bitmap bitmap = bitmapCache.get(path);
        if (bitmap != null) {
            //显示缓存图片
            imageView.setImageBitmap(bitmap);
            return;
        }
        //否则显示空图片
        if (viewEmptyId > 0) {
            imageView.setImageResource(viewEmptyId);
        }

        // This one-slot holder lets the worker hand its bitmap to the Handler callback, since both
        // anonymous classes need a final reference.
        final Bitmap[] result = new Bitmap[1];
        final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                //显示加载完成的图片
                if (path.equals(imageView.getTag()) && result[0] != null) {
                    imageView.setImageBitmap(result[0]);
                }
                return false;
            }
        });

        // With a single thread, decodes run one at a time in submission order.
        threadPool.submit(new Runnable() {
            public void run() {
                Bitmap bitmap = BitmapUtils.decodeBitmapWithContentSizeFromPath(path, reqSize, reqSize);
                // extractThumbnail scales and center-crops to reqSize by reqSize, so the cached
                // bitmap is square whatever the shape of the source.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, reqSize, reqSize);
                // A null or zero-width result is neither posted nor cached, so the placeholder, if
                // any, stays.
                if (bitmap != null && bitmap.getWidth() > 0) {
                    result[0] = bitmap;
                    handler.sendEmptyMessage(0);
                    bitmapCache.put(path, bitmap);
                }

            }
        });
    }

    public void setImage(String path,int reqSize, int viewEmptyId, final ImageView imageView) {
        loadImage(path,reqSize,viewEmptyId, imageView);
    }
}
