/*
 * Turns single and double taps on a zoomable photo into calls on a PhotoViewAttacher. A single tap
 * inside the displayed image goes to the photo tap listener with its position relative to the
 * image. Any other single tap goes to the view tap listener with raw coordinates. A double tap
 * cycles the scale from minimum to medium to maximum and back, centered on the tap. With no
 * attacher, both handlers do nothing and return false.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 单击双击监听
 *
 */
public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {
    private PhotoViewAttacher mAttacher;

    public PhotoGestureListener(PhotoViewAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        mAttacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // The result is true only when a photo tap is dispatched; a view tap still returns false.
        boolean result = false;
        if(mAttacher != null) {
            ImageView imageView = mAttacher.getImageView();
            // Dispatch tap event
            if (null != mAttacher.getOnPhotoTapListener()) {
                final RectF displayRect = mAttacher.getDisplayRect();

                if (null != displayRect) {
                    final float x = event.getX(), y = event.getY();

                    // Check to see if the user tapped on the photo
                    if (displayRect.contains(x, y)) {

                        // Offsets become fractions of the displayed image; for a rectangle with
                        // left 100 and width 400, a tap at x 300 gives (300 - 100) / 400 = 0.5.
                        float xResult = (x - displayRect.left) / displayRect.width();
                        float yResult = (y - displayRect.top) / displayRect.height();

                        mAttacher.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                        return true;
                    }
                }
            }

            // Dispatch tap listener
            if (null != mAttacher.getOnViewTapListener()) {
                mAttacher.getOnViewTapListener().onViewTap(imageView, event.getX(), event.getY());
            }
        }
        return result;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean result = true;
        if(mAttacher != null) {
            try {
                float scale = mAttacher.getScale();
                float x = event.getX();
                float y = event.getY();

                // For example, with medium 2 and maximum 3, a scale of 1 goes to 2, 2.5 goes to 3,
                // and 3 goes back to the minimum.
                if (scale < mAttacher.getMediumScale()) {
                    mAttacher.setScale(mAttacher.getMediumScale(), x, y, true);
                } else if (scale >= mAttacher.getMediumScale() && scale < mAttacher.getMaximumScale()) {
                    mAttacher.setScale(mAttacher.getMaximumScale(), x, y, true);
                } else {
                    mAttacher.setScale(mAttacher.getMinimumScale(), x, y, true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // ignored
            }
        }else{
            result = false;
        }
        return result;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // The intermediate events of a double tap are not consumed here.
        return false;
    }
}
