package cn.torsalio.kindergarten.utils.imagecrop;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Where the picked or captured image is cropped to, one file per screen.
 */
public class CropState {
    public Uri outputUri;

    public CropState() {
        File dir = new File(Environment.getExternalStorageDirectory(), "kindergarten");
        dir.mkdirs();
        outputUri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }
}
