/*
 * Measures exactly as a plain ImageView would, then passes the measured width and height to the
 * listener given to setOnMeasureListener, so a caller can load a picture scaled to the space the
 * view really has.
 */
package cn.torsalio.kindergarten.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that reports its measured size, so that a picture can be loaded at that size.
 */
public class MyImageView extends ImageView {
    public interface OnMeasureListener {
        void onMeasureSize(int width, int height);
    }

    private OnMeasureListener onMeasureListener;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        onMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no listener, measuring works as in ImageView; with one, it is called on every
        // measure pass, so it can see the same size several times.
        if (onMeasureListener != null) {
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
