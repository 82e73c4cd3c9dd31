/*
 * Loads the message list of the moment, garden or notice service, choosing the base URL from the
 * command code the caller passes.
 */
package cn.torsalio.kindergarten.network.api;

import android.content.Context;

import cn.torsalio.kindergarten.network.CommonParams;
import cn.torsalio.kindergarten.network.HttpManager;

import com.socks.okhttp.plus.callback.OkCallback;

import java.util.HashMap;
import java.util.Map;

public class MessageApi {

    private static MessageApi instance;
    public static MessageApi getInstance(){
        if(null == instance){
            instance =new MessageApi();
        }
        return instance;
    }

    private MessageApi(){

    }

    /**
     * 通知列表查询
     *
     * @param ctx
     * @param cmd      命令码（100306、100406、100506），决定请求地址
     * @param dt       时间戳
     * @param pullType 刷新类型
     * @param size     每页大小
     * @param callback
     */
    public void loadList(Context ctx,int cmd, long dt, int pullType, int size, OkCallback callback){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", cmd);
        params.put("dt", dt);
        params.put("pullType", pullType);
        params.put("size", size);
        params.putAll(CommonParams.getInstance().getParams(ctx));
        // MESSAGE_LIST 100306 selects MOMENT_URL, 100406 selects GARDEN_URL and NOTICE_LIST 100506
        // selects NOTICE_URL. Any other cmd leaves url empty.
        String url="";
//       拼装url
        if(cmd==CommandCodes.MESSAGE_LIST){
            url = ApiUrls.MOMENT_URL;
        }else if(cmd == CommandCodes.COMMAND_100406){
            url = ApiUrls.GARDEN_URL;
        }else if(cmd == CommandCodes.NOTICE_LIST){
            url = ApiUrls.NOTICE_URL;
        }
        // Example: cmd 100406 posts to GARDEN_URL followed by 100406. An unmatched cmd posts to
        // the bare digits alone.
        url +=cmd;
        HttpManager.getInstance().postAsync(ctx, url, params, callback);
    }
}
