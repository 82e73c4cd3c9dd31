/*
 * Inflates the picture-source popup and hands its take-photo and pick-album buttons straight to
 * the caller's listeners. Only the cancel button and a touch outside close it here, so after a
 * photo or album choice the popup stays open until the caller dismisses it.
 */
package cn.torsalio.kindergarten.widget.callphone;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.torsalio.kindergarten.R;

/**
 * Bottom popup to take a photo or pick one from the album. The screen that opens it dismisses it
 * once the picture comes back.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener takePhotoListener,
                                View.OnClickListener pickAlbumListener) {
        super(LayoutInflater.from(context).inflate(R.layout.widget_select_pic_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(takePhotoListener);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(pickAlbumListener);
        // The anonymous listener's dismiss call is the popup's own, closing this window.
        view.findViewById(R.id.btn_pick_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A transparent background with outside touches enabled makes a tap outside the popup
        // close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
