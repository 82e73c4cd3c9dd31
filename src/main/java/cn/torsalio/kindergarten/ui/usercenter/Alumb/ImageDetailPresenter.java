/*
 * Performs the picture viewer's image actions: collecting or un-collecting a photo through
 * AccountApi.updateThumb, and saving the displayed drawable as a JPEG in the public Pictures
 * directory. Collect results reach the view as showMessage on resultState 1 and as showError
 * otherwise. Save results arrive as toasts or through showError.
 */
package cn.torsalio.kindergarten.ui.usercenter.Alumb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.AccountApi;
import cn.torsalio.kindergarten.utils.BitmapUtils;
import cn.torsalio.kindergarten.utils.DateUtils;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageDetailPresenter extends BasePresenter<AlumbView> {

    private Context context;

    public ImageDetailPresenter(Context context) {
        this.context = context;
    }

    /**
     * Shows loading before the request. On success or failure the dialog is hidden before the
     * result is reported.
     */
    protected void collectPhoto(int photoId, String photoPath, int sourceType) {
        view.showLoading(context.getString(R.string.load_ing));
        AccountApi.getInstance().updateThumb(context, photoId, photoPath, sourceType, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
        }) {
            @Override
            public void onSuccess(int code, BaseResponse response) {
                // The request goes with the activity, so a fragment may be gone when it answers.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                // resultState 1 is success; any other value is shown as an error with the server's
                // message.
                if (response.getResultState() == 1) {
                    view.hideLoading();
                    view.showMessage(response.getMsg());
                } else {
                    view.showError(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                // Transport failures show a fixed request-failed string instead of the exception
                // text.
                view.showError(context.getString(R.string.toast_request_fail));
            }
        });
    }


    protected void saveImage(ImageView imageView) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(imageView.getDrawable());
        // Named from the current time to the minute (twelve digits plus .jpg), so two saves within
        // the same minute target the same path.
        String fileName = DateUtils.formatDate(new Date().getTime(), new SimpleDateFormat("yyyyMMddHHmm")) + ".jpg";
        String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + fileName;
        // When the drawable cannot be turned into a bitmap, nothing is written and a failure toast
        // is shown.
        if (null != bitmap) {
            try {
                BitmapUtils.saveBitmap(bitmap, fullPath);

                // The media scanner broadcast makes the new file show up in gallery apps without
                // waiting for a rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(fullPath));
                intent.setData(uri);
                context.sendBroadcast(intent);
                // A toast only: showMessage is the collect result, which removes the picture.
                view.showToast(context.getString(R.string.save_picture_succeed));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from writing the file is reported as a save failure, and the
                // broadcast is then not sent.
                view.showError(context.getString(R.string.save_picture_failed));
            }
        } else {
            view.showToast(context.getString(R.string.get_picture_failed));
        }
    }

}
