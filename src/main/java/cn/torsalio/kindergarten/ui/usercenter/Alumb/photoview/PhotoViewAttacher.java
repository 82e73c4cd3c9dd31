/*
 * Takes over an ImageView's matrix and touches to make its picture zoomable. baseMatrix fits the
 * drawable into the view, and suppMatrix holds the user's scale and drag. applyMatrix multiplies
 * them into drawMatrix, shifts the result so the picture stays on screen, and hands it to the
 * view. Touches go first to the scale detector and, when no pinch is running, to the gesture
 * detector for drags, long presses and taps. update has to run after a new drawable is set; a
 * change in the view's size triggers it by itself.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom for an ImageView: the picture is fitted into the view, pinch and double tap scale it
 * (double tap and single tap through PhotoGestureListener), a drag moves it, and taps and long
 * presses go to the listeners.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * These scales are suppMatrix's own factor, so 1.0 is the fitted size and 3.0 is three times
     * it.
     */
    private static final float MINIMUM_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAXIMUM_SCALE = 3.0f;

    private final ImageView imageView;
    /** Fits the drawable into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and drag on top of the fit. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array reused by getScale on every call instead of allocating a new one.
     */
    private final float[] matrixValues = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // setImageMatrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances run opposite to the finger's travel, so they are negated to make
                // the picture follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
        // Receives this attacher so the tap handler can reach setScale, the scales and the
        // listeners.
        gestureDetector.setOnDoubleTapListener(new PhotoGestureListener(this));
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The target is clamped, not the factor. At scale 2.5 with a factor of 1.5, the
                // target 3.75 becomes 3.0, so postScale applies 1.2.
                float target = Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, scale * detector.getScaleFactor()));
                suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        // Fits the picture now. Before layout the view has no size, so baseMatrix stays identity
        // until onLayoutChange refits.
        update();
    }

    /**
     * Fits the current drawable into the view again and drops any zoom; called after a new
     * picture is set.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        // The fit target is the area inside the padding.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // With no drawable, a drawable with no intrinsic size, or an unmeasured view, baseMatrix
        // stays identity. suppMatrix is reset in every case, so any zoom is dropped.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits. A move that keeps the size keeps the user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no picture, returning false leaves the touch unhandled here.
        if (imageView.getDrawable() == null) {
            return false;
        }
        // A zoomed picture keeps the drag; at the fitted size a pager around it may swipe.
        ViewParent parent = v.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(getScale() > MINIMUM_SCALE);
        }
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress, drags and taps are withheld so the two fingers don't also
        // pan the picture.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * The scale is applied at once, relative to the current one. At 1.0, a target of 1.75
     * post-scales by 1.75 around the focal point.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        applyMatrix();
    }

    public float getScale() {
        // Reading only the X scale is enough, because every postScale here uses the same factor
        // for x and y and translations leave the scale unchanged.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return MINIMUM_SCALE;
    }

    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    public float getMaximumScale() {
        return MAXIMUM_SCALE;
    }

    /**
     * Where the picture is drawn in the view, or null while the view has no picture.
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // The returned RectF is the shared field and is overwritten by the next call, so a caller
        // that needs to keep it must copy it.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Keeps the picture on screen: centred along a side where it is smaller than the view, and
     * with no gap at the edges where it is larger; then shows it.
     */
    private void applyMatrix() {
        // Base first, then the user's transform, so the user's scale and drag act in view
        // coordinates on the fitted picture.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null && imageView.getWidth() > 0) {
            float dx = offset(rect.left, rect.right, imageView.getWidth());
            float dy = offset(rect.top, rect.bottom, imageView.getHeight());
            // The correction also goes into suppMatrix, so the next gesture starts from the
            // corrected position.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Examples with a 400-wide view: a 200-wide picture at left 50 gets (400-200)/2-50 = 50, which
     * centres it at 100 to 300. An 800-wide picture at left 30 gets -30, which closes the left
     * gap. At left -500 and right 300 it gets 100, which pins the right edge.
     */
    private static float offset(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
