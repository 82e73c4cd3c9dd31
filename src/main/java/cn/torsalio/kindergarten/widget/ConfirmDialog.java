/*
 * Builds a title-less Dialog around a layout with a message and two buttons. Each show call sets
 * the texts, hides the cancel button when its text is null, binds both buttons to the given
 * listener and shows the window. Nothing here dismisses the dialog, so each listener method has to
 * do it.
 */
package cn.torsalio.kindergarten.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.torsalio.kindergarten.R;

/**
 * A message with a cancel and an OK button, or with an OK button only. The buttons call the
 * listener; the listener dismisses the dialog.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void okListener();

        void cancelListener();
    }

    private final TextView messageText;
    private final Button cancelButton;
    private final Button okButton;

    private ConfirmDialog(Context context) {
        super(context);
        // This must come before setContentView, because window features cannot be requested once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_confirm_dialog);
        messageText = (TextView) findViewById(R.id.tv_confirm_message);
        cancelButton = (Button) findViewById(R.id.btn_confirm_cancel);
        okButton = (Button) findViewById(R.id.btn_confirm_ok);
    }

    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    /**
     * Returns the same instance, so create(context).build() is just the new dialog.
     */
    public ConfirmDialog build() {
        return this;
    }

    /** Asks with the default cancel and OK texts. */
    public void show(String message, ConfirmDialogListener listener) {
        showDialog(message, getContext().getString(R.string.widget_confirm_cancel),
                getContext().getString(R.string.widget_confirm_ok), listener);
    }

    /** Shows the message with an OK button only. */
    public void showDialog(String message, String okText, ConfirmDialogListener listener) {
        showDialog(message, null, okText, listener);
    }

    public void showDialog(String message, String cancelText, String okText, final ConfirmDialogListener listener) {
        messageText.setText(message);
        cancelButton.setText(cancelText);
        // A null cancelText gives the OK-only form: the button is taken out of the layout with
        // GONE.
        cancelButton.setVisibility(cancelText == null ? View.GONE : View.VISIBLE);
        okButton.setText(okText);
        // The listeners are set anew on every call, so showing the dialog again with another
        // listener replaces the previous one.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancelListener();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.okListener();
            }
        });
        show();
    }
}
