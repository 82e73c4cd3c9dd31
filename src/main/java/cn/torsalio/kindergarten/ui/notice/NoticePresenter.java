/*
 * Loads notices and their receivers through NoticeApi and hands the results to a NoticeListView; a
 * server refusal or network failure goes to showError or a toast. loadNotices stores the pull and
 * tab of its request in fields. Its callback passes a successful page to showNotices, which on a
 * refresh writes each notice into NoticeDB and updates the per-tab counters and flags before the
 * view gets the list. loadLocalNotices reads the same database back and rebuilds each notice's
 * image list, so cached notices can be shown without a request.
 */
package cn.torsalio.kindergarten.ui.notice;

import android.content.Context;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.base.mvp.BasePresenter;
import cn.torsalio.kindergarten.bean.Image;
import cn.torsalio.kindergarten.bean.NoticeBean;
import cn.torsalio.kindergarten.bean.NoticeList;
import cn.torsalio.kindergarten.bean.Receivers;
import cn.torsalio.kindergarten.db.NoticeDB;
import cn.torsalio.kindergarten.network.api.NoticeApi;

import com.socks.okhttp.plus.callback.OkCallback;
import com.socks.okhttp.plus.parser.OkJsonParser;

import java.util.ArrayList;
import java.util.List;

public class NoticePresenter extends BasePresenter<NoticeListView> {
    /**
     * Stays false until a tab 1 refresh brings savedTypeOneCount to exactly 10. Tab 2 notices are
     * cached only while this flag and hasMoreTypeTwo are both true.
     */
    private boolean hasMoreTypeOne;
    private boolean hasMoreTypeTwo = true;
    /**
     * pullType and noticeType are overwritten by every loadNotices call and read later in
     * showNotices. A response is therefore handled with the values of the most recent request,
     * which may not be its own.
     */
    private int pullType;
    private int noticeType;
    /**
     * Running totals of the ints returned by insertNoticeBean for each tab. Nothing here resets
     * them, so they grow across refreshes.
     */
    int savedTypeOneCount;
    int savedTypeTwoCount;
    /**
     * Changed only while tab 2 notices are being cached, and then true once savedTypeTwoCount is
     * above 0. It is passed to the view with every page.
     */
    boolean hasNewNotices;
    private Context context;

    public NoticePresenter(Context context) {
        this.context = context;
    }

    /**
     * pullType is the pull action (1 refresh, 2 load more) and noticeType the tab (1 received, 2 sent),
     * in the order NoticeItemsFragment passes them and getMessageList takes them.
     */
    public void loadNotices(long lastDt, int pullType, int noticeType, int pageSize) {
        this.pullType = pullType;
        this.noticeType = noticeType;
        NoticeApi.getInstance().getMessageList(context, lastDt, pullType, noticeType, pageSize, new OkCallback<NoticeList>(new OkJsonParser<NoticeList>() {
        }) {
            @Override
            public void onSuccess(int statusCode, NoticeList response) {
                handleResponse(statusCode, response);
            }

            public void handleResponse(int statusCode, NoticeList response) {
                // State 1 is the only success case; any other state shows the server's message as
                // a toast.
                if (response.getState() == 1) {
                    showNotices(response.getItems());
                } else {
                    showError(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                showError(context.getString(R.string.toast_request_fail));
            }

        });

    }

    public void loadReceivers(int size, int page, String noticeId) {
        // The loading indicator raised here is hidden by handleReceivers on a reply, or by
        // showError on a failure if the view is still attached.
        view.showLoading(context.getString(R.string.load_ing));
        NoticeApi.getInstance().getNoticeList(context, size, page, noticeId, new
                OkCallback<Receivers>(new OkJsonParser<Receivers>() {

                }) {
                    @Override
                    public void onSuccess(int statusCode, Receivers response) {
                        handleReceivers(statusCode, response);
                    }

                    public void handleReceivers(int statusCode, Receivers response) {
                        view.hideLoading();
                        if (response.getState() == 1) {
                            view.showReceivers(response.getItems());
                        } else {
                            view.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        showError(context.getString(R.string.toast_request_fail));
                    }
                });
    }

    public void showNotices(List<NoticeBean> notices) {
        // Only a refreshed first page is cached in the local database
        if (pullType == 1 && notices != null && notices.size() > 0) {
            for (NoticeBean n : notices) {
                if (noticeType == 1) {

                    // Example: a tab 1 refresh whose ten inserts each return 1 moves
                    // savedTypeOneCount from 0 to 10, so hasMoreTypeOne becomes true. A later
                    // refresh adding 3 makes it 13, and the flag turns false again because the
                    // test is equality.
                    savedTypeOneCount += NoticeDB.getInstance(context).insertNoticeBean(n, noticeType);
                } else {
                    if (hasMoreTypeOne && hasMoreTypeTwo) {
                        savedTypeTwoCount += NoticeDB.getInstance(context).insertNoticeBean(n, noticeType);
                        hasNewNotices = savedTypeTwoCount > 0;
                    }
                }
            }
            if (noticeType == 1) {
                hasMoreTypeOne = savedTypeOneCount == 10;
            } else {
                // Tab 2 uses >=, so once 10 is reached the flag stays true. If the loop skipped
                // inserting, the count is unchanged and the flag is recomputed from it.
                hasMoreTypeTwo = savedTypeTwoCount >= 10;
            }

        }
        // The view gets the page even when it was not cached, including load-more pages and an
        // empty or null list.
        view.showNotices(notices, pullType, hasNewNotices);
    }

    @Override
    public void showError(String msg) {

        // A callback may arrive after the view has been detached, so both calls are guarded.
        if (view != null) {
            view.hideLoading();
            view.showToast(msg);
        }

    }

    public void loadLocalNotices(int noticeType) {

        List<NoticeBean> notices = NoticeDB.getInstance(context).queryNotice(noticeType);
        if (notices != null && notices.size() > 0) {
            for (NoticeBean n : notices) {
                // Every notice gets a non-null image list. It stays empty unless hasImages is 1
                // and the database returns images for that notice id.
                List<Image> mImages = new ArrayList<>();
                if (n.getHasImages() == 1) {
                    List<Image> images = NoticeDB.getInstance(context).imagesByNoticeId(n.getNoticeId());
                    if (images != null) {
                        mImages.addAll(images);
                    }
                }
                n.setImages(mImages);
                n.setIsRead(1);
            }
            // Nothing is appended when the query returns null or no rows.
            view.appendNotices(notices);
        }

    }


}
