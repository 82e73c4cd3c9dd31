/*
 * Builds the form parameters for class-moment requests and posts them through HttpManager. Each
 * goes to MOMENT_URL followed by its 1003xx command code, which also goes in the body as cmd.
 * loadMomentDetail differs: its type argument picks the moment, notice or garden service, as
 * ArticleApi does. Common parameters come from ZjmApplication.getContext(), while ctx tags the
 * request for HttpManager.cancel.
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

/**
 * 班级圈API
 */
public class MomentApi {
    private static MomentApi instance;
    public static MomentApi getInstance(){
        if(null == instance){
            instance =new MomentApi();
        }
        return instance;
    }
    private MomentApi(){

    }

    /**
     * @param ctx
     * @param dt 时间戳
     * @param pullType 刷新类型
     * @param size 每页大小
     * @param callback
     */
    public void loadMoments(Context ctx,long dt,int pullType,int size,OkCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("dt",dt);
        params.put("pullType",pullType);
        params.put("size",size);
        params.put("cmd", CommandCodes.MOMENT_LIST);
        // Merged after the moment keys, so a same-named common parameter replaces the value set
        // above.
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));

        // Example: MOMENT_LIST is 100301, so the list request goes to MOMENT_URL with 100301
        // appended.
        HttpManager.getInstance().postAsync(ctx, ApiUrls.MOMENT_URL+ CommandCodes.MOMENT_LIST,params,callback);
    }

    /**
     * 发布班级圈
     * @param ctx
     * @param dt 时间戳
     * @param content 班级圈内容
     * @param sendSMS 是否发送短信
     * @param classIds 班级ids
     * @param images images
     * @param callback
     */
    public void publishMoment(Context ctx ,long dt,String content,int sendSMS,String classIds,ArrayList<Image> images,OkCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("dt", dt);
        params.put("content", content);
        params.put("images", images);
        params.put("classIds", classIds);
        params.put("sendSMS", sendSMS);
        params.put("cmd", CommandCodes.MOMENT_PUBLISH);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx, ApiUrls.MOMENT_URL+ CommandCodes.MOMENT_PUBLISH, params, callback);
    }

    /**
     * 点赞
     * @param ctx
     * @param id
     * @param isLike 是否点赞
     * @param callback
     */
    public void likeMoment(Context ctx,long id,int isLike,OkCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("isLike", isLike);
        params.put("cmd", CommandCodes.MOMENT_LIKE);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx,ApiUrls.MOMENT_URL+ CommandCodes.MOMENT_LIKE,params,callback);
    }

    /**
     * 评论
     * @param ctx
     * @param id
     * @param content 评论内容
     * @param callback
     */
    public void commentMoment(Context ctx,long id,String content,OkCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("content", content);
        params.put("cmd", CommandCodes.MOMENT_COMMENT);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx, ApiUrls.MOMENT_URL+ CommandCodes.MOMENT_COMMENT,params,callback);
    }

    /**
     * 删除班级圈
     * @param ctx
     * @param id
     * @param callback
     */
    public void deleteMoment(Context ctx,long id,OkCallback callback){
        Map<String,Object> params =new HashMap<String, Object>();
        params.put("id", id);
        // MOMENT_DELETE 100305 is the moment counterpart of the 100505 and 100405 codes sent by
        // ArticleApi.deleteArticle.
        params.put("cmd", CommandCodes.MOMENT_DELETE);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(ctx, ApiUrls.MOMENT_URL+ CommandCodes.MOMENT_DELETE,params,callback);
    }


    /**
     * 记录详情 (x07, as ArticleApi.removeArticle serves LessonPlanPresenter.loadLessonDetail)
     * @param ctx
     * @param id
     * @param type 类型（100、200、300）
     * @param callback
     */
    public void loadMomentDetail(Context ctx, int id,int type, OkCallback callback){
        Map<String,Object> params =new HashMap<String, Object>();
        // id is an int here, while the other id-taking methods use long.
        params.put("id", id);
        // Common parameters go in before cmd here, so the cmd set below wins over any cmd key
        // among them. The other methods put cmd first and let the common parameters win.
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        String url = "";
        int cmd = 0;
        // Type 100 uses MOMENT_REMOVE 100307 on MOMENT_URL, 200 uses 100507 on NOTICE_URL and 300
        // uses 100407 on GARDEN_URL. For example, type 300 posts to GARDEN_URL followed by 100407.
        if (type==100){
            cmd = CommandCodes.MOMENT_REMOVE;
            url = ApiUrls.MOMENT_URL+ CommandCodes.MOMENT_REMOVE;
        }
        else if (type==200){
            cmd = CommandCodes.COMMAND_100507;
            url = ApiUrls.NOTICE_URL+ CommandCodes.COMMAND_100507;
        }
        else if (type==300){
            cmd = CommandCodes.COMMAND_100407;
            url = ApiUrls.GARDEN_URL+ CommandCodes.COMMAND_100407;
        }
        // With an unmatched type, cmd stays 0 and url stays empty, and both are still posted.
        params.put("cmd", cmd);
        HttpManager.getInstance().postAsync(ctx, url,params,callback);
    }
}
