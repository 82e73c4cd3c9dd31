/*
 * Sends a new moment and uploads its images on behalf of a PublishView. publishCircle posts the
 * text, class ids, flags and image list in one request. uploadImage sends a single file and
 * numbers each result through uploadIndex. Every reply is checked for state 1: success goes to the
 * view's callbacks, and any other state shows the server's message. Callbacks that run after a
 * reply check that a view is still attached before touching it.
 */
package cn.torsalio.kindergarten.ui.homelandcircle;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.UpLoadedImage;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.ArticleApi;
import cn.torsalio.kindergarten.network.api.UploadApi;

import com.socks.okhttp.plus.Model.Progress;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.listener.UploadListener;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.io.File;
import java.util.ArrayList;

public class HomelandCirclePresenter extends BasePresenter<PublishView> {
    /**
     * 1-based number of the image being uploaded. It only moves forward after a successful upload
     * while a view is attached, and resetUpload starts it again for a new send.
     */
    private int uploadIndex = 1;
    /**
     * Used to look up string resources and passed to both API calls.
     */
    private Context context;

    /**
     * Protected, so only this package or a subclass can create the presenter.
     */
    protected HomelandCirclePresenter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Shows the sending dialog, then posts everything in one publishArticle call. images holds
     * Image beans, the same type uploadImage reports with thumb and original URLs. A view must be
     * attached when this is called, because showLoading is called on it directly.
     */
    public void publishCircle(long dt, final String content, final String classIds, int type, int sendSMS, ArrayList<Image> images) {
        view.showLoading(context.getString(R.string.send_ing));
        ArticleApi.getInstance().publishArticle(context, dt, content, classIds, sendSMS, images, type, new OkCallback<BaseResponse>(new OkJsonParser<BaseResponse>() {
        }) {
            @Override
            public void onSuccess(int code, BaseResponse response) {
                handleResponse(code, response);
            }

            public void handleResponse(int code, BaseResponse baseResponse) {
                // The view may be detached before the reply comes, as in the upload callbacks.
                if (view == null) {
                    return;
                }
                view.hideLoading();
                // State 1 is the only success. The success text goes through showError, the view's
                // general message call, before onPublishSuccess.
                if (baseResponse.getState() == 1) {
                    view.showError(context.getString(R.string.success));
                    view.onPublishSuccess();
                } else {
                    view.showError(baseResponse.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A network failure shows a fixed request-failed text, not the exception's
                // message.
                if (view != null) {
                    view.hideLoading();
                    view.showError(context.getString(R.string.toast_request_fail));
                }
            }
        });
    }

    /**
     * Call this before the first image of a new send. Otherwise numbering carries on from the
     * previous batch: after three successful uploads the next send would show 4 and 5.
     */
    public void resetUpload() {
        uploadIndex = 1;
    }

    /**
     * Uploads one file and reports it under the current uploadIndex. The next file has to be
     * started by the caller. Like publishCircle, this needs an attached view when called.
     */
    public void uploadImage(File image, int type) {
        view.showLoading("正在上传第" + uploadIndex + "张图片");
        UploadApi.getInstance().uploadFile(context, type, image, new UploadListener<UpLoadedImage>(new OkJsonParser<UpLoadedImage>() {
        }) {
            // Byte progress is ignored; the dialog shows only which image is being sent.
            @Override
            public void onUIProgress(Progress progress) {

            }

            @Override
            public void onUIStart() {
                view.showLoading("正在上传第" + uploadIndex + "张");
            }

            @Override
            public void onUIFinish() {

            }

            @Override
            public void onSuccess(int code, UpLoadedImage upLoadedImage) {
                handleUpload(code, upLoadedImage);
            }

            public void handleUpload(int code, UpLoadedImage upLoadedImage) {
                // On state 1 the reply's thumb and original URLs are copied into an Image for the
                // view. Example: the first upload reports index 1, and uploadIndex then becomes 2
                // for the next call.
                if (upLoadedImage.getState() == 1) {
                    Image image = new Image();
                    image.setThumb(upLoadedImage.getThumb());
                    image.setOriginal(upLoadedImage.getOriginal());
                    if (view != null) {
                        view.onImageUploaded(uploadIndex, image);
                        uploadIndex++;
                    }
                } else {
                    if (view != null) {
                        view.hideLoading();
                        view.showError(upLoadedImage.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // A transport failure also leaves uploadIndex unchanged.
                if (view != null) {
                    view.hideLoading();
                    view.showError("上传图片失败");
                }
            }
        });
    }
}
