package cn.torsalio.kindergarten.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's tab host: a tab per fragment, from the support library.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
