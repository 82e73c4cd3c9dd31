package cn.torsalio.kindergarten.ui.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.torsalio.kindergarten.utils.ScreenUtils;
import cn.torsalio.kindergarten.widget.XListView;

/**
 * Switches the chat's bottom between the soft keyboard and the face/more panel without the
 * message list jumping: hideKeyboard() holds the list at its height while the keyboard goes,
 * showKeyboard() lets it follow the window again.
 */
public class ChatInputHelper {
    private static final int DEFAULT_PANEL_DP = 240;

    private final Activity activity;
    private LinearLayout morePanel;
    private XListView listView;
    private EditText inputView;
    private int keyboardHeight;
    private boolean keyboardVisible;

    private ChatInputHelper(Activity activity) {
        this.activity = activity;
    }

    public static ChatInputHelper create(Activity activity) {
        return new ChatInputHelper(activity);
    }

    public ChatInputHelper setMorePanel(LinearLayout morePanel) {
        this.morePanel = morePanel;
        return this;
    }

    public ChatInputHelper setListView(XListView listView) {
        this.listView = listView;
        return this;
    }

    public ChatInputHelper setInputView(EditText inputView) {
        this.inputView = inputView;
        return this;
    }

    /** Starts watching the window for the soft keyboard's height. */
    public ChatInputHelper build() {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                int covered = root.getRootView().getHeight() - frame.bottom;
                keyboardVisible = covered > ScreenUtils.dip2px(activity, 100);
                if (keyboardVisible) {
                    keyboardHeight = covered;
                }
            }
        });
        return this;
    }

    /** The last height the soft keyboard had, 0 before it was first shown. */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public int getDefaultPanelHeight() {
        return ScreenUtils.dip2px(activity, DEFAULT_PANEL_DP);
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /** Holds the message list at its current height. */
    public void hideKeyboard() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
        lp.height = listView.getHeight();
        lp.weight = 0;
        listView.setLayoutParams(lp);
    }

    /** Lets the message list fill the space left again. */
    public void showKeyboard() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        listView.setLayoutParams(lp);
    }

    /** Hides the face/more panel, and opens the soft keyboard on the input when asked. */
    public void hidePanel(boolean showSoftInput) {
        morePanel.setVisibility(View.GONE);
        if (showSoftInput) {
            showPanel();
        }
    }

    /** Opens the soft keyboard on the input. */
    public void showPanel() {
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, 0);
    }

    /** Back closes an open panel first; true when it did. */
    public boolean consumeBackPress() {
        if (morePanel.getVisibility() == View.VISIBLE) {
            hidePanel(false);
            return true;
        }
        return false;
    }
}
