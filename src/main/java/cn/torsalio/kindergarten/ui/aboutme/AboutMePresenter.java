/*
 * Fetches one page of a 与我相关 feed and hands the parsed result to the attached view. The request
 * goes through MessageApi with a JSON parser for AboutMeList. On success, the type that was sent
 * picks which of the three list callbacks gets the items; on failure, the view gets an error
 * message instead.
 */
package cn.torsalio.kindergarten.ui.aboutme;

import android.content.Context;

import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.AboutMeList;
import cn.torsalio.kindergarten.network.api.CommandCodes;
import cn.torsalio.kindergarten.network.api.MessageApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

/**
 * 与我相关
 */
public class AboutMePresenter extends BasePresenter<AboutMeView>{
    public void loadAboutMe(Context context,final int type,long startTime, final int page,int pageSize,final int fromPage){
        MessageApi.getInstance().loadList(context, type, startTime, page,pageSize, new OkCallback(new OkJsonParser<AboutMeList>() {}) {
            @Override
            public void onSuccess(int code, Object response) {
                onListLoaded(code, (AboutMeList)response);
            }

            // A state of 1 marks success, and any other state sends the server's msg to
            // onLoadError. A type matching none of the three command codes produces no callback at
            // all.
            public void onListLoaded(int code, AboutMeList list){
                // Does nothing when no view is attached, because the response can arrive after the
                // view has gone.
                if(view != null){
                    if (list.getState() == 1) {
                        if(CommandCodes.MESSAGE_LIST == type){//家园圈
                            view.onCircleListLoaded(list.getItems(), page);
                        }else if(CommandCodes.COMMAND_100406 == type){//宝宝菜谱
                            view.onRecipeListLoaded(list.getItems(), page);
                        }else if(CommandCodes.NOTICE_LIST == type){//课程计划
                            view.onCourseListLoaded(list.getItems(), page);
                        }

                    } else {
                        view.onLoadError(list.getMsg());
                    }

                }
            }
            @Override
            public void onFailure(Throwable e) {
                if (view != null){
                    view.onLoadError("请求数据失败");
                }

            }
        });
    }
}
