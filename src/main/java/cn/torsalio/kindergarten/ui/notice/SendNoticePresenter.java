/*
 * Runs the network side of sending a notice for a PublishView: it uploads one image file per call
 * and posts the notice with its content, images, time, sender and receivers. A successful upload
 * reports back through onImageUploaded with a running count, and the view decides whether to start
 * the next upload. A failure, or a reply whose state is not 1, hides loading, resets the count to
 * 1 and calls onSendError. sendNotice reports onPublishSuccess when the reply state is 1.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Group;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.ReceiverInfo;
import cn.torsalio.kindergarten.bean.UpLoadedImage;
import cn.torsalio.kindergarten.network.BaseResponse;
import cn.torsalio.kindergarten.network.api.NoticeApi;
import cn.torsalio.kindergarten.network.api.UploadApi;
import cn.torsalio.kindergarten.ui.homelandcircle.PublishView;

import com.socks.okhttp.plus.Model.Progress;
import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.listener.UploadListener;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.io.File;
import java.util.ArrayList;

public class SendNoticePresenter extends BasePresenter<PublishView> {

    private Context context;

    /**
     * Starts at 1 for each send and counts its successful uploads. It is used both in the loading
     * text and as the index given to onImageUploaded.
     */
    private int uploadIndex = 1;

    public SendNoticePresenter(Context context) {
        this.context = context;
    }

    public void sendNotice(String content, ArrayList<Image> images, long sendTime, String senderName,final ArrayList<ReceiverInfo> personalReceivers,ArrayList<Group> groupReceivers) {
        // Both callbacks below hide this loading dialog and let the next send upload its images from the first again.
        view.showLoading(context.getString(R.string.send_ing));

        // A failed request and a reply with state other than 1 both end in onSendError, the first
        // with R.string.toast_request_fail and the second with the server's message.
        NoticeApi.getInstance().publishMessage(context, content, images, sendTime, senderName, personalReceivers,groupReceivers, new OkCallback(new OkJsonParser<BaseResponse>(){}) {
            @Override
            public void onSuccess(int i, Object o) {
                handleSendResult(i, (BaseResponse)o);
            }

            @Override
            public void onFailure(Throwable throwable) {
                uploadIndex = 1;
                view.hideLoading();
                view.onSendError(context.getString(R.string.toast_request_fail));
            }

            public void handleSendResult(int i, BaseResponse response) {
                uploadIndex = 1;
                view.hideLoading();
                       if(response.getState() == 1){
                           view.onPublishSuccess();
                       } else {
                           view.onSendError(response.getMsg());
                       }
            }

        });
    }

    /**
     * Each call uploads a single file; the reply arrives in handleUploadResult on success or in
     * onFailure.
     */
    public void uploadImage(File file, int action) {
        UploadApi.getInstance().uploadFile(context, action, file, new UploadListener(new OkJsonParser<UpLoadedImage>(){}) {
            @Override
            public void onUIStart() {
                // Shows the count before this upload succeeds, e.g. 1 for the first file.
                view.showLoading("正在上传第" + uploadIndex + "张");
            }

            @Override
            public void onUIProgress(Progress progress) {

            }

            @Override
            public void onUIFinish() {

            }

            @Override
            public void onSuccess(int i, Object o) {
                handleUploadResult(i, (UpLoadedImage) o);
            }

            @Override
            public void onFailure(Throwable throwable) {
                uploadIndex = 1;
                view.hideLoading();
                view.onSendError("上传图片失败");
            }

            public void handleUploadResult(int i, UpLoadedImage upLoadedImage) {
                    // The index passed is the count before incrementing: the first success reports
                    // 1, which the view uses as the position of the next file.
                    if(upLoadedImage.getState() == 1) {
                        Image image = new Image();
                        image.setThumb(upLoadedImage.getThumb());
                        image.setOriginal(upLoadedImage.getOriginal());
                        view.onImageUploaded(uploadIndex, image);
                        uploadIndex++;
                    } else {
                        // A rejected upload resets the count and ends the chain, since no further
                        // upload is started.
                        uploadIndex = 1;
                        view.hideLoading();
                        view.onSendError(upLoadedImage.getMsg());
                    }


            }
        });

    }
}
