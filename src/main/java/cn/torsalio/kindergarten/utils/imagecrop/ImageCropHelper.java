/*
 * The calling screen starts the pick or capture intent under its request code and passes every
 * activity result to handleActivityResult, which moves the flow on. A picked or captured image is
 * sent to the crop activity, and that result comes back as request 129 and ends in onPhotoCropped
 * with the output Uri; cancels and failures go to the callback's other two methods.
 */
package cn.torsalio.kindergarten.utils.imagecrop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * Picks (request 128) or captures (request 127) an image, then has the system cropper cut a
 * square from it into CropState.outputUri and reports through the CropCallback.
 */
public class ImageCropHelper {
    public static final int REQUEST_CAPTURE = 127;
    public static final int REQUEST_PICK = 128;
    public static final int REQUEST_CROP = 129;
    /**
     * Width and height, in pixels, of the square the cropper is asked to write.
     */
    private static final int CROP_SIZE = 300;

    public static Intent createPickIntent(Uri output) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public static Intent createCaptureIntent(CropState state) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full picture to the output Uri, which the crop later reads back as
        // its source.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, state.outputUri);
        return intent;
    }

    /** Deletes the file behind a file Uri. */
    public static void clearOutput(Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            new File(uri.getPath()).delete();
        }
    }

    /** Handles every result of the screen; codes other than 127, 128 and 129 are ignored. */
    public static void handleActivityResult(CropCallback callback, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK && requestCode != REQUEST_CROP) {
            return;
        }
        // Any result other than OK, at any of the three steps, is reported as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCropCancel();
            return;
        }
        Uri output = callback.getCropState().outputUri;
        if (requestCode == REQUEST_CROP) {
            // The cropped image is taken from the output Uri rather than from the intent, because
            // the crop was asked for return-data false.
            callback.onPhotoCropped(output);
        } else if (requestCode == REQUEST_CAPTURE) {
            // Source and output are the same Uri, so the crop overwrites the captured photo.
            startCrop(callback, output, output);
        } else if (data != null && data.getData() != null) {
            startCrop(callback, data.getData(), output);
        } else {
            callback.onCropFailed("未能读取图片");
        }
    }

    private static void startCrop(CropCallback callback, Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Lets the crop activity read a content Uri handed back by the picker.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            // A device with no activity for this crop action lands in the catch and reports a
            // failure instead of crashing.
            callback.getActivity().startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            callback.onCropFailed("无法裁剪图片");
        }
    }

    public static Bitmap getCropBitmap(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
