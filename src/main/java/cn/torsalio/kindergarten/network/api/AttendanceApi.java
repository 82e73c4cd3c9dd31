/*
 * Posts the three attendance requests (choose a class, list classes, check in) to ATTENDANCE_URL
 * followed by each command code, which also goes in the body as cmd. The common parameters are
 * read from the ctx passed in, and the same ctx tags the request.
 */
package cn.torsalio.kindergarten.network.api;

import android.content.Context;

import cn.torsalio.kindergarten.network.CommonParams;
import cn.torsalio.kindergarten.network.HttpManager;

import com.socks.okhttp.plus.callback.OkCallback;

import java.util.HashMap;
import java.util.Map;

public class AttendanceApi {
    private static AttendanceApi instance;

    public static AttendanceApi getInstance(){
        if(null==instance){
            instance =new AttendanceApi();
        }
        return instance;
    }

    private AttendanceApi(){}
//          选择班级
    public void selectClass(Context ctx,String selectClassId,long dt, OkCallback callback){
        Map<String,Object> params =new HashMap<String, Object>();
        params.put("selectClassId",selectClassId);
        params.put("dt",dt);
        params.put("cmd", CommandCodes.SELECT_CLASS);
        params.putAll(CommonParams.getInstance().getParams(ctx));
        // Example: SELECT_CLASS is 100701, so the post goes to ATTENDANCE_URL with 100701
        // appended.
        HttpManager.getInstance().postAsync(ctx, ApiUrls.ATTENDANCE_URL+CommandCodes.SELECT_CLASS,params, callback);
    }
//  班级列表

    public void loadClassList(Context ctx,long dt,OkCallback callback){
        Map<String,Object> params =new HashMap<String, Object>();
        params.put("dt",dt);
        params.put("cmd", CommandCodes.CLASS_LIST);
        params.putAll(CommonParams.getInstance().getParams(ctx));
        HttpManager.getInstance().postAsync(ctx, ApiUrls.ATTENDANCE_URL+CommandCodes.CLASS_LIST,params,callback);
    }
//  考勤签到

    public void checkIn(Context ctx,long dt,String icNumber, int goOrLeave, OkCallback callback){
        Map<String,Object> params =new HashMap<String, Object>();
        params.put("cmd", CommandCodes.CHECK_IN);
        params.put("dt", dt);
        params.put("icNumber", icNumber);
        // goOrLeave and icNumber are sent as given; no range or format check is made here.
        params.put("goOrLeave",goOrLeave);
        // Merged after cmd, dt, icNumber and goOrLeave, so if CommonParams has any of those keys
        // its value is the one sent.
        params.putAll(CommonParams.getInstance().getParams(ctx));
        HttpManager.getInstance().postAsync(ctx, ApiUrls.ATTENDANCE_URL+CommandCodes.CHECK_IN,params,callback);
    }
}
