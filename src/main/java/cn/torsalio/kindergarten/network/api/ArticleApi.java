/*
 * Builds the form parameters for listing, publishing, liking, commenting on, deleting and removing
 * articles, and posts them through HttpManager. A type argument selects the service: 200 picks
 * NOTICE_URL with the 1005xx codes and 300 picks GARDEN_URL with the 1004xx codes. Only
 * publishArticle and commentArticle also accept 100, which picks MOMENT_URL. Each method stores
 * the chosen code and URL in the static command and url fields, sends the code as cmd, appends it
 * to the base URL, and merges CommonParams last.
 */
package cn.torsalio.kindergarten.network.api;

import android.content.Context;

import cn.torsalio.kindergarten.network.CommonParams;
import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.base.ZjmApplication;
import cn.torsalio.kindergarten.bean.Image;

import com.socks.okhttp.plus.callback.OkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArticleApi {

    private static ArticleApi instance;
    /**
     * command and url are shared by every call and never reset. A type with no matching branch
     * leaves both as the previous call set them, or 0 and an empty string before any match.
     */
    private static int command;
    private static String url = "";

    public static ArticleApi getInstance(){
        if(null == instance){
            instance = new ArticleApi();
        }

        return instance;
    }

    private ArticleApi(){

    }

    /**
     * 查询园内通知
     * @param dt 时间戳
     * @param pullType 刷新类型
     * @param size 每页大小
     * @param type 请求类型（200、300）
     * @param callback
     */
    public void loadArticles(Context context,long dt, int pullType, int size, int type, OkCallback callback){
        Map<String,Object> params =new HashMap<String, Object>();
        params.put("dt",dt);
        params.put("pullType",pullType);
        params.put("size",size);
        // Example: type 200 gives command 100501 and url NOTICE_URL followed by the text 100501,
        // since + turns the int into its decimal digits.
        if (type==200){
            command = CommandCodes.COMMAND_100501;
            url = ApiUrls.NOTICE_URL+ command;
        }
        else if (type==300){
            command = CommandCodes.COMMAND_100401;
            url = ApiUrls.GARDEN_URL+ command;
        }
        params.put("cmd", command);
        // putAll runs after cmd and the method's own keys, so a CommonParams entry with the same
        // key replaces the value set above.
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(context,url,params,callback);
    }


    /**
     * 发布班级校园通知
     * @param ctx
     * @param dt    时间戳
     * @param classIds 班级ids
     * @param content 内容
     * @param sendSMS 是否发送短信
     * @param images image list
     * @param type 请求类型
     * @param callback
     */
    public void publishArticle(Context ctx ,long dt, String content, String classIds,int sendSMS, ArrayList<Image> images, int type, OkCallback callback){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dt", dt);
        params.put("content", content);
        params.put("images", images);
        params.put("classIds", classIds);
        params.put("sendSMS", sendSMS);
        // Type 100 posts MOMENT_PUBLISH to MOMENT_URL, the same endpoint and keys
        // MomentApi.publishMoment uses.
        if (type ==100){
            command = CommandCodes.MOMENT_PUBLISH;
            url = ApiUrls.MOMENT_URL+ command;
        }
        else if (type==200){
            command = CommandCodes.COMMAND_100504;
            url = ApiUrls.NOTICE_URL+ command;
        }
        else if (type==300){
            command = CommandCodes.COMMAND_100404;
            url = ApiUrls.GARDEN_URL+ command;
        }
        params.put("cmd", command);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx, url, params, callback);
    }

    /**
     * 点赞
     * @param ctx
     * @param id
     * @param isLike 是否点赞
     * @param type 请求类型
     * @param callback
     */
    public void likeArticle(Context ctx,long id,int isLike,int type,OkCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("isLike", isLike);
        // There is no type 100 branch here; liking a moment goes through MomentApi.likeMoment with
        // MOMENT_LIKE.
        if (type==200){
            command = CommandCodes.COMMAND_100502;
            url = ApiUrls.NOTICE_URL+ command;
        }
        else if (type==300){
            command = CommandCodes.COMMAND_100402;
            url = ApiUrls.GARDEN_URL+ command;
        }
        params.put("cmd", command);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx, url, params, callback);
    }

    /**
     * 评论园内通知
     * @param ctx
     * @param id 园内通知id
     * @param content 评论内容
     * @param type 请求类型
     * @param callback
     */
    public void commentArticle(Context ctx,long id,String content,int type,OkCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("content", content);
        // Type 100 sends MOMENT_COMMENT to MOMENT_URL, matching MomentApi.commentMoment.
        if (type ==100){
            command = CommandCodes.MOMENT_COMMENT;
            url = ApiUrls.MOMENT_URL+ command;
        }
        else if (type ==200){
            command = CommandCodes.COMMAND_100503;
            url = ApiUrls.NOTICE_URL+ command;
        }
        else if (type==300){
            command = CommandCodes.COMMAND_100403;
            url = ApiUrls.GARDEN_URL+ command;
        }
        params.put("cmd", command);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx, url, params, callback);
    }

    /**
     * 删除校园通知
     * @param ctx
     * @param id 列表查询返回的id
     */
    public void deleteArticle(Context ctx,long id,int type, OkCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Delete uses 100505 or 100405. removeArticle below uses 100507 or 100407, the same codes
        // as MomentApi.loadMomentDetail.
        if (type==200){
            command = CommandCodes.COMMAND_100505;
            url = ApiUrls.NOTICE_URL+ command;
        }
        else if (type==300){
            command = CommandCodes.COMMAND_100405;
            url = ApiUrls.GARDEN_URL+ command;
        }
        params.put("cmd", command);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx, url, params, callback);
    }

    /**
     * 移除校园通知
     * @param ctx
     * @param id
     * @param type
     * @param callback
     */
    public void removeArticle(Context ctx,long id,int type, OkCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("id", id);
        if (type ==200){
            command = CommandCodes.COMMAND_100507;
            url = ApiUrls.NOTICE_URL+ command;
        }
        else if (type ==300){
            command = CommandCodes.COMMAND_100407;
            url = ApiUrls.GARDEN_URL+ command;
        }
        params.put("cmd", command);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx, url, params, callback);
    }
}
