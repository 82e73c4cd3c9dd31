/*
 * Posts daily-record requests (list records, save one, load detail) to HEALTH_URL followed by a
 * command code, which also goes in the body as cmd. Common parameters come from
 * ZjmApplication.getContext(), and the Context argument serves as the HttpManager request tag.
 */
package cn.torsalio.kindergarten.network.api;

import android.content.Context;

import cn.torsalio.kindergarten.network.CommonParams;
import cn.torsalio.kindergarten.network.HttpManager;
import cn.torsalio.kindergarten.base.ZjmApplication;

import com.socks.okhttp.plus.callback.OkCallback;

import java.util.HashMap;
import java.util.Map;

public class HealthApi {
    private static HealthApi instance;
    public static HealthApi getInstance(){
        if(null == instance){
            instance =new HealthApi();
        }
        return instance;
    }
    private HealthApi(){

    }

    /**
     * 每日记录列表查询
     * @param dt  时间戳
     * @param pullType  刷新类型
     * @param size 每页大小
     * @param studentId 学生ID
     * @param childName
     */
    public void loadHealthRecords(Context context, long dt, int pullType, int size, long studentId,String childName, OkCallback callback){
        Map<String,Object> params =new HashMap<String ,Object>();
        params.put("dt",dt);
        params.put("pullType",pullType);
        params.put("size",size);
        params.put("studentId",studentId);
        params.put("cmd",CommandCodes.HEALTH_RECORD_LIST);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        // Example: HEALTH_RECORD_LIST is 100603, so the list request goes to HEALTH_URL with
        // 100603 appended.
        HttpManager.getInstance().postAsync(context, ApiUrls.HEALTH_URL+CommandCodes.HEALTH_RECORD_LIST, params, callback);

    }

    /**
     * 记录保存
     * @param dt 时间戳
     * @param recordType 记录类型：为1时 moodOrSleep 代表心情，为2时代表睡眠情况
     * @param remark 备注
     * @param activities 活动参与情况
     * @param meal 就餐情况
     * @param moodOrSleep 心情或睡眠情况，取决于recordType
     * @param polite 是否讲礼貌
     * @param studentId 学生ID
     * @param callback 回调
     *
     */
    public void saveHealthRecord(Context context,long dt,int recordType,String remark,int activities,int meal,int moodOrSleep,int polite,long studentId, OkCallback callback){
        Map<String ,Object> params = new HashMap<String, Object>();
        // recordType picks which field moodOrSleep fills, and the other field is sent as 0. For
        // example, recordType 2 with moodOrSleep 3 sends sleep 3 and mood 0. Any other recordType
        // sends neither mood nor sleep.
        if(1 == recordType){
            params.put("sleep",0);
            params.put("mood",moodOrSleep);
        }else if(2 == recordType){
            params.put("mood",0);
            params.put("sleep",moodOrSleep);
        }
        params.put("dt", dt);
        params.put("remark", remark);
        params.put("activities", activities);
        params.put("meal", meal);
        params.put("polite", polite);
        params.put("studentId", studentId);
        params.put("cmd", CommandCodes.HEALTH_RECORD_SAVE);
        // Merged last, so a same-named common parameter replaces any value set above, cmd
        // included.
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(context, ApiUrls.HEALTH_URL + CommandCodes.HEALTH_RECORD_SAVE, params, callback);
    }


    /**
     * 记录详情
     * @param callback
     */
    public void loadHealthDetail(Context context,OkCallback callback){
        // The body holds cmd and the common parameters and nothing else.
        Map<String,Object> params =new HashMap<String, Object>();
        params.put("cmd", CommandCodes.HEALTH_RECORD_DETAIL);
        params.putAll(CommonParams.getInstance().getParams(ZjmApplication.getContext()));
        HttpManager.getInstance().postAsync(context,ApiUrls.HEALTH_URL+CommandCodes.HEALTH_RECORD_DETAIL, params,callback);
    }
}
