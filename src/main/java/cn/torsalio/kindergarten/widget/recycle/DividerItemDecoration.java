package cn.torsalio.kindergarten.widget.recycle;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * A divider below each row of a vertical list, drawn with the given drawable.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int drawableRes) {
        super(context, VERTICAL);
        setDrawable(ContextCompat.getDrawable(context, drawableRes));
    }
}
