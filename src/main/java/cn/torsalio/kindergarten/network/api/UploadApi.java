/*
 * Uploads one file through HttpManager to a URL built from the upload type and the current user's
 * role, and reports progress and the result to the caller's UploadListener.
 */
package cn.torsalio.kindergarten.network.api;

import android.content.Context;

import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Role;

import com.socks.okhttp.plus.listener.UploadListener;

import java.io.File;

/**
 * 文件上传接口
 */
public class UploadApi {

    private static UploadApi instance;

    public static UploadApi getInstance() {
        if (instance == null) {
            instance = new UploadApi();
        }
        return instance;
    }

    private UploadApi() {
    }

    /**
     * 文件上传
     *
     * @param type     类型
     * @param file     要上传的文件
     * @param listener 上传回调
     */
    public void uploadFile(Context context, int type, File file, UploadListener listener) {
        // Maps type codes to a path segment: 100 to familyCircle, 500 to msg, 600 to userpic and
        // 700 to audio. Any other value, such as 0 or 200, maps to other.
        String value = "other";
        if (type == 100) {
            value = "familyCircle";
        } else if (type == 500) {
            value = "msg";
        } else if (type == 600) {
            value = "userpic";
        } else if (type == 700) {
            value = "audio";
        }
        // The role must already be set in ZjmApplication, since its fields are read directly. For
        // type 600 the URL becomes UPLOAD_URL + "upload/userpic/" + area abbreviation + "/" + user
        // id + "/" + user type.
        Role role = ZjmApplication.getInstance().getRole();
        String url = ApiUrls.UPLOAD_URL
                + "upload" + "/"
                + value + "/"
                + role.getAreaAbb() + "/"
                + role.getUserId() + "/"
                + role.getUserType();
        HttpManager.getInstance().upload(context, url, file, null, listener);
    }
}
