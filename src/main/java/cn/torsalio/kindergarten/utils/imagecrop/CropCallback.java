package cn.torsalio.kindergarten.utils.imagecrop;

import android.app.Activity;
import android.net.Uri;

/**
 * The screen that picks or captures an image and has ImageCropHelper crop it.
 */
public interface CropCallback {
    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

    CropState getCropState();

    Activity getActivity();
}
