/*
 * Uploads the first audio or image attachment of an outgoing group message and records the URLs
 * the upload returns. upload picks the file by type: audio is sent as stored, while an image is
 * compressed first. It marks the message as sending and passes the file to UploadApi with an
 * anonymous listener. On a response with state 1, that listener writes the returned URLs into the
 * message bean and SendGroupMsgDao, then reports success to the view; any other state, or a
 * transport failure, reports failure. The view may be detached, so it is null-checked before every
 * call.
 */
package cn.torsalio.kindergarten.ui.message;

import android.content.Context;

import cn.torsalio.kindergarten.network.api.UploadApi;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Audio;
import cn.torsalio.kindergarten.bean.SendGroupsMsgBean;
import cn.torsalio.kindergarten.bean.UpLoadedImage;
import cn.torsalio.kindergarten.db.ContactsDBHelper;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.utils.BitmapUtils;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.LogUtils;

import com.socks.okhttp.plus.Model.Progress;
import com.socks.okhttp.plus.listener.UploadListener;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Context used for image compression, for the upload request and for both database
 * helpers.
 */
public class ChatPresenter extends BasePresenter<ChatView> {

    private Context context;

    public ChatPresenter(Context context){
        this.context = context;
    }

    // type 700 = audio, 500 = image
    public void upload(final SendGroupsMsgBean msg, final int type) {
        // Declared final so the anonymous listener can capture it and delete the compressed image
        // after a successful upload.
        final File file;
        if (type == 700) {
            file = new File(msg.getAudios().get(0).getFilePath());
        } else if (type == 500) {
            String uri = msg.getImages().get(0).getFilePath();
            List<String> strings = new ArrayList<>();
            strings.add(uri);
            // compressImagesToFiles takes a list, so a one-element list is built and only the
            // first result is uploaded.
            List<File> files = BitmapUtils.compressImagesToFiles(context, strings);
            file = files.get(0);
        } else {
            file = null;
        }
        // Marks the message as in flight (-1) before the request is issued.
        msg.setIsSending(-1);
        UploadApi.getInstance().uploadFile(context, type, file, new UploadListener<UpLoadedImage>(new OkJsonParser<UpLoadedImage>() {
        }) {
            @Override
            public void onSuccess(int i, UpLoadedImage upLoadedImage) {
                // A completed request counts as sent only when the response state is 1; any other
                // state goes to onSendFailed.
                if (upLoadedImage.getState() == 1) {
                    if (type == 700) {
                        final String audio = upLoadedImage.getAudio();
                        msg.getAudios().get(0).setUrl(audio);
                        // A database error is only logged, and the view is still told the send
                        // succeeded because the bean already holds the URL.
                        try {
                            SendGroupMsgDao.getInstance(context).updateMsgAudio(msg.getMsgId(), audio);
                        } catch (Exception e) {
                            LogUtils.d(ChatPresenter.class.getSimpleName(), "插入数据库发送异常");
                            e.printStackTrace();
                        }
                    } else if (type == 500) {
                        // Deletes the file produced by compressImagesToFiles once its upload has
                        // succeeded.
                        FileCacheUtils.deleteFile(file);
                        final String small = upLoadedImage.getThumb();
                        final String big = upLoadedImage.getOriginal();
                        msg.getImages().get(0).setOriginal(big);
                        msg.getImages().get(0).setThumb(small);
                        try {
                            SendGroupMsgDao.getInstance(context).updateMsgImage(msg.getMsgId(), big, small);
                        } catch (Exception e) {
                            LogUtils.d(ChatPresenter.class.getSimpleName(), "插入数据库发送异常");
                            e.printStackTrace();
                        }
                    }
                    // The view is null while detached, so the result is dropped rather than
                    // delivered.
                    if(view != null){
                        view.onSendRequested(msg);
                    }
                } else {//失败
                    if(view != null){
                        view.onSendFailed(msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                try {
                    // Stores status 0 for the message when the request itself fails; an
                    // SQLException is printed and does not stop the view from being notified.
                    ContactsDBHelper.getInstance(context).updateMsgStatus(msg.getMsgId(), msg.getMsgId(), 0, msg.getDt());
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                if(view != null){
                    view.onSendFailed(msg);
                }
                // The label only changes the log text and stays empty for any type other than 700
                // or 500.
                String strType = "";
                if (type == 700) {
                    strType = "语音";
                } else if (type == 500) {
                    strType = "图片";
                }
                LogUtils.d(ChatPresenter.class.getSimpleName(), "发送上传" + strType + "出现异常");
                e.printStackTrace();
            }

            // No progress, start or finish UI is shown, so these callbacks do nothing.
            @Override
            public void onUIProgress(Progress progress) {

            }

            @Override
            public void onUIStart() {

            }

            @Override
            public void onUIFinish() {

            }
        });
    }

}
