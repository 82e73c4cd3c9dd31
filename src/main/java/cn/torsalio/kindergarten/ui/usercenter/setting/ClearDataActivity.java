/*
 * Lets the user wipe one of three kinds of local data: each row opens a confirm dialog tagged with
 * a type number (1 chat, 2 sound, 3 picture), and confirming deletes that data and then closes the
 * screen. For types 2 and 3 the dialog text also shows the current size of the matching cache
 * directory. onCreate must set the layout before findViews, and findViews must run before
 * bindListeners, because the listeners are set on the views it looks up.
 */
package cn.torsalio.kindergarten.ui.usercenter.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.torsalio.im.mqtt.manager.IMManager;
import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.db.SendGroupMsgDao;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.widget.ConfirmDialog;

public class ClearDataActivity extends Activity implements View.OnClickListener {

    /**
     * Each row's view id is what onClick switches on to pick the type number.
     */
    private TextView chatDataView;

    private TextView soundDataView;

    private TextView picDataView;

    private TextView cancelButton;

    protected void findViews() {
        chatDataView = (TextView) findViewById(R.id.clear_chat_data);
        soundDataView = (TextView) findViewById(R.id.clear_sound_data);
        picDataView = (TextView) findViewById(R.id.clear_pic_data);
        cancelButton = (TextView) findViewById(R.id.clear_cancle);

    }

    protected void bindListeners() {
        chatDataView.setOnClickListener(this);
        soundDataView.setOnClickListener(this);
        picDataView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_data_activity);
        findViews();
        bindListeners();
    }

    /**
     * A touch that no view consumes, such as one outside the rows, closes the screen; returning
     * true marks the event as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_cancle:
                onBackPressed();
                // Replaces the default exit animation for the close that onBackPressed starts.
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            case R.id.clear_chat_data:
                // These type numbers must match the cases in showClearConfirm and in its
                // okListener, or a row would clear nothing.
                showClearConfirm("\u804a\u5929\u7f13\u5b58\u6570\u636e", 1);
                break;
            case R.id.clear_sound_data:
                //清除缓存
                showClearConfirm("\u58f0\u97f3\u7f13\u5b58\u6570\u636e", 2);
                break;
            case R.id.clear_pic_data:
                showClearConfirm("\u56fe\u7247\u7f13\u5b58\u6570\u636e", 3);
                break;
            default:
                break;
        }
    }

    /**
     * 删除提示对话框
     */
    private void showClearConfirm(String words, final int type) {
        // cacheSize stays empty for type 1, so the chat prompt carries no size, while types 2 and
        // 3 read the size of their directory before the dialog shows.
        final ConfirmDialog dialog = ConfirmDialog.create(this).build();
        String cacheSize = "";
        switch (type) {
            case 2:
                //计算声音缓存的大小
                cacheSize = FileCacheUtils.getFormattedSize(FileCacheUtils.getAudioCacheDir(this));
                break;
            case 3:
                //计算图片缓存的大小
                cacheSize = FileCacheUtils.getFormattedSize(FileCacheUtils.getImageCacheDir(this));
                break;
        }
        // The listener captures dialog and type, so OK and cancel act on this dialog and on the
        // row that opened it.
        dialog.show("\u786e\u5b9a\u8981\u6e05\u9664" + words + cacheSize + "\u5417?", new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void okListener() {
                dialog.dismiss();
                switch (type) {
                    case 1:
                        // Both chat stores are cleared in one try block: if the first call throws,
                        // the second is skipped, the error is only printed, and the delayed close
                        // below is still scheduled.
                        try {
                            SendGroupMsgDao.getInstance(ClearDataActivity.this).deleteIM();
                            IMManager.getInstance(ClearDataActivity.this).clearMessageCache(ClearDataActivity.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case 2:
                        FileCacheUtils.clearAudioCache(ClearDataActivity.this);
                        break;
                    case 3:
                        FileCacheUtils.clearImageCache(ClearDataActivity.this);
                        // Picture clearing also empties the temp directory, not just the image
                        // cache.
                        FileCacheUtils.clearTempDir(ClearDataActivity.this);
                        break;
                    case 4:
                        FileCacheUtils.clearFileCache(ClearDataActivity.this);
                        break;
                }
                // Posting through the button's handler runs finish on the main thread 500 ms after
                // the chosen clearing returns.
                cancelButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }

            @Override
            public void cancelListener() {
                dialog.dismiss();
            }
        });
    }
}
