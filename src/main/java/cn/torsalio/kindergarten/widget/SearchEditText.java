package cn.torsalio.kindergarten.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The one-line search box of the contact screens; they filter as its text changes.
 */
public class SearchEditText extends EditText {
    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
