/*
 * Runs APK downloads as a started Android service. Each start intent carries a URL and a name and
 * launches one AsyncTask, which writes the file to external cache or app-private storage, shows a
 * progress notification and, on success, opens an installer. Pending URLs sit in a map keyed by
 * the start id, which also serves as the notification id and the argument to stopSelf, so a
 * repeated URL is refused until its task finishes. A broadcast on the stop action cancels every
 * task and stops the service.
 */
package cn.torsalio.kindergarten.mqttservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import cn.torsalio.kindergarten.R;
import cn.torsalio.kindergarten.utils.ActivityUtils;
import cn.torsalio.kindergarten.utils.AppHelper;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class APKDownloadService extends Service {

    /**
     * Prefix prepended to the stop action name; a sender must use STOP_ACTION exactly for
     * StopReceiver to match.
     */
    public static final String ACTION_PREFIX = "2131165214.";
    public static final String STOP_ACTION = ACTION_PREFIX + "cn.qtone.xxt.stop.downloadservice";
    /**
     * 当前Service上下文
     */
    private Context mContext;
    /**
     * Maps each start id to the URL it is downloading; an entry is removed in onPostExecute, so a
     * URL stays blocked while its download runs.
     */
    private HashMap<Integer, String> downloadTasks = new HashMap<Integer, String>();
    /**
     * Every task started by this service; entries are not removed here, so the stop broadcast also
     * calls cancel on finished tasks, where it has no effect.
     */
    private List<DownloadApkTask> runningTasks = new ArrayList<DownloadApkTask>();
    @Override
    public void onCreate(){
        super.onCreate();
        LogUtils.info("APKDownloadService","APKDownloadService 服务已启动");
        mContext = this;
        StopReceiver stopReceiver = new StopReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(STOP_ACTION);
        // The stop broadcast must be sent through the same manager returned by
        // AppHelper.getBroadcastManager to reach this receiver.
        AppHelper.getBroadcastManager(this).registerReceiver(stopReceiver,intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("downloadUrl");
        String name = intent.getStringExtra("apkName");
        // Scans every pending URL; a match only shows a toast and returns, so two starts with the
        // same URL yield one download.
        Iterator<Integer> iter = downloadTasks.keySet().iterator();
        while (iter.hasNext()) {
            int key = iter.next();
            String val = downloadTasks.get(key);
            if (val.equals(url)) {
                ToastUtils.showToast(mContext, "正在下载"+name+"请稍候");
                return super.onStartCommand(intent, flags, startId);
            }
        }
        // startId keys the map and becomes the task's notification id, so each download has its
        // own notification.
        downloadTasks.put(startId, url);
        DownloadApkTask task = new DownloadApkTask(url,name,startId);
        runningTasks.add(task);
        task.execute();
        // START_REDELIVER_INTENT asks the system to restart the service with this intent if the
        // process dies before stopSelf for this id.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info("APKDownloadService", "APKDownloadService 服务已关闭");
    }
    /**
     * 下载文件内部类
     */
    private class DownloadApkTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * 调试用常量
         */
        private static final String TAG = "DownloadAPKTask";
        /**
         * 文件总长度
         */
        private long totalSize = 0;
        /**
         * 已下载文件长度
         */
        private int downloadedSize = 0;
        /**
         * 写入缓冲流
         */
        private FileOutputStream outputStream;
        /**
         * Target file; a timer deletes it fifteen minutes after the task finishes.
         */
        private File apkFile;
        /**
         * private操作标识位，检验操作执行条件是否已经满足
         */
        private boolean prepared = false;
        private String url,apkName,filePath;
        private int notificationId;

        private Intent installIntent;
        private PendingIntent contentIntent;
        private NotificationManager notificationManager;
        private Notification notification;
        private RemoteViews remoteViews;
        private Uri apkUri;

        /**
         * notificationId is the service start id; it names the notification and is later passed to
         * stopSelf and downloadTasks.remove.
         */
        public DownloadApkTask(String url,String apkName,int notificationId){
            this.url = url;
            this.apkName = apkName;
            this.notificationId = notificationId;
        }
        /**
         * Runs on the main thread before the download: chooses the target file, deletes any old
         * copy so writing starts empty, opens the stream and shows the notification. Any exception
         * leaves prepared false, so doInBackground returns false without touching the network.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // With no apkName the file is named after the last URL segment, e.g.
                // ".../files/v2.apk" gives "v2.apk".
                if((apkName==null) || (apkName.equals(""))){
                    if (FileCacheUtils.isExternalStorageMounted()) {
                    filePath = FileCacheUtils.getFileCacheDir(mContext) + url.substring(url.lastIndexOf("/") + 1);
                    apkFile = new File(filePath);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    outputStream = new FileOutputStream(apkFile);
                    if (outputStream == null) {
                        return;
                    }
                } else {
                    // No external storage: the file goes in the app's files directory via
                    // getFileStreamPath and openFileOutput.
                    apkFile = mContext.getFileStreamPath(url.substring(url.lastIndexOf("/") + 1));
                    filePath = apkFile.getPath();
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    outputStream = openFileOutput(url.substring(url.lastIndexOf("/") + 1), Context.MODE_WORLD_READABLE);
                }
                }else{
                    if (FileCacheUtils.isExternalStorageMounted()) {
                        if(apkName.contains("-")){
                            apkName.replace("-","_");
                        }
                        String tName ;
                        // ".apk" is appended unless the name already contains "apk", e.g. "Kids"
                        // becomes "Kids.apk".
                        if(apkName.contains("apk")){
                            tName = apkName;
                        }else{
                            tName = apkName+".apk";
                        }
                        filePath = FileCacheUtils.getFileCacheDir(mContext) + tName;
                        apkFile = new File(filePath);
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        outputStream = new FileOutputStream(apkFile);
                    }else{
                        if(apkName.contains("-")){
                            apkName.replace("-","_");
                        }
                        String tName ;
                        if(apkName.contains("apk")){
                            tName = apkName;
                        }else{
                            tName = apkName+".apk";
                        }
                        apkFile = mContext.getFileStreamPath(tName);
                        filePath = apkFile.getPath();
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        outputStream = openFileOutput(tName, Context.MODE_WORLD_READABLE);
                    }
                }
                if (outputStream == null) {
                    prepared = false;
                }
                // The notification is shown before prepared is set, so an exception inside
                // showNotification also leaves prepared false.
                showNotification(notificationId);
                ToastUtils.showToast(mContext,"正在下载"+apkName);
                prepared = true;
            } catch (Exception ex) {
                prepared = false;
                LogUtils.info(TAG, "下载"+apkName+"初始化错误");
                ex.printStackTrace();
            }
        }

        /**
         * Runs on a worker thread; success means downloadFile returned a count equal to the
         * Content-Length stored in totalSize.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (!prepared) {
                return false;
            }
            try {
                long downTotalSize = downloadFile();
                // Reached only on a normal return; after an exception the -1 progress update has
                // already marked the notification as failed.
                notificationManager.cancel(notificationId);
                if(downTotalSize == totalSize){
                    return true;
                }else{
                    return false;
                }
            } catch (Exception e) {
                LogUtils.info(TAG, "下载出现"+apkName+"出现异常 ");
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result){
                ToastUtils.showToast(mContext,apkName+"下载完毕");
                // The segment from the last slash decides the installer: one containing ".apk"
                // installs through a file Uri, any other URL through a path-based install intent.
                if(url.substring(url.lastIndexOf("/")).contains(".apk")){
                    installApk(apkFile);
                }else{
                    installIntent = ActivityUtils.createInstallIntentFromPath(apkFile.getPath());
                    startActivity(installIntent);
                }
            }else{
                ToastUtils.showToast(mContext,apkName+"下载失败，请检查网络连接后重试");
            }
            // Frees the URL so a later start can download it again.
            downloadTasks.remove(notificationId);
            TimerTask task = new TimerTask(){
                @Override
                public void run() {
                    if((apkFile != null) && (apkFile.exists())){
                        apkFile.delete();
                    }

                }
            };
            Timer timer = new Timer();
            // 1*60*15*1000 = 900,000 ms, fifteen minutes, after which the file is deleted whether
            // or not it was installed.
            timer.schedule(task, 1*60*15*1000);
            // stopSelf with this start id stops the service only if no later start has arrived, so
            // other downloads keep it running.
            stopSelf(notificationId);
        }

        /**
         * onPostExecute does not run for a cancelled task, so only the notification is removed
         * here.
         */
        @Override
        protected void onCancelled() {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }

        /**
         * values[0] is a percent, or -1 for failure; the bar itself uses byte counts, e.g. max
         * 40960 with 4096 done.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            LogUtils.info(TAG, "onProgressUpdate() 当前进度 = " + values[0] + "%");
            if(remoteViews!= null){
                remoteViews.setProgressBar(R.id.progress_download, (int) totalSize, downloadedSize, false);
                if (values[0] == -1) {
                    remoteViews.setTextViewText(R.id.progress_info, "网络异常,"+apkName+" 下载失败");
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                } else {
                    remoteViews.setTextViewText(R.id.progress_info, "正在下载 :"+apkName+"，当前进度："+values[0]+"%");
                }
                if (values[0] == 100) {
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notification.defaults = Notification.DEFAULT_SOUND;
                    remoteViews.setTextViewText(R.id.progress_info, "  "+apkName+"已下载完成,请点击安装!");
                }
                notification.contentView = remoteViews;
                notificationManager.notify(notificationId, notification);
            }
        }

        /**
         * Streams the response into outputStream in 4 KB chunks, publishing progress, and returns
         * totalSize only if the file on disk has exactly that length, otherwise -1.
         */
        private long downloadFile() throws Exception {
            HttpURLConnection connection = null;
            InputStream input = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", "PacificHttpClient");
                connection.setRequestProperty("Accept-Encoding", "identity");
                // downloadedSize starts at 0 and grows only inside this method, so the range
                // header is sent only if downloadFile runs again on the same task.
                if (downloadedSize > 0) {
                    connection.setRequestProperty("RANGE", "bytes=" + downloadedSize + "-");
                }
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(20 * 1000);
                // Content-Length header; -1 if the server sends none.
                totalSize = connection.getContentLength();
                // Only 404 is checked here; other error codes surface as an exception from
                // getInputStream.
                if (connection.getResponseCode() == 404) {
                    throw new Exception("fail!");
                }
                input = connection.getInputStream();
                byte[] buffer = new byte[4096];
                int length = -1;
                int percent = 0;
                int nextPercent = 0;
                // The loop also ends when the task is cancelled, since cancel(false) does not
                // interrupt the read.
                while (!isCancelled() && (length = input.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                    downloadedSize += length;
                    // Example: 4096 of 40960 bytes gives 10; nextPercent then steps by 3 from its
                    // old value, so after a jump, updates repeat each chunk until it catches up.
                    percent = (int) (((double) downloadedSize / (double) totalSize) * 100);
                    if((percent >= nextPercent) || percent ==100){
                        nextPercent += 3;
                        publishProgress(percent);
                    }
                }
            } catch (Exception e) {
                // The failure update runs before rethrowing, so the notification shows the error
                // even though doInBackground only returns false.
                e.printStackTrace();
                // 下载失败
                publishProgress(-1);
                throw e;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (input != null) {
                    input.close();
                }
                // The stream is flushed, closed and nulled so the length check below sees the
                // complete file.
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                }
            }
            // A cancelled or short download fails this check and marks the notification as failed.
            if(apkFile.exists() && (apkFile.length() == totalSize)){
               return totalSize;
            }else{
               publishProgress(-1);
               return -1;
            }
        }
        /**
         * Does nothing but log when the file is missing, e.g. after the fifteen-minute timer has
         * deleted it.
         */
        public void installApk(File file) {
            if ((file != null) && file.exists()) {
                apkUri = Uri.fromFile(file);
                Intent intent = ActivityUtils.createInstallIntentFromUri(apkUri);
                startActivity(intent);
            } else {
                LogUtils.info(TAG,"安装文件不存在");
            }
        }
        /**
         * Starts the bar at 0 of 100; onProgressUpdate later rescales it to bytes. Tapping the
         * notification opens the installer for apkFile, so it is useful once the download
         * completes.
         */
        private void showNotification(int notificationId) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification(R.mipmap.ic_launcher, "正在下载 :"+apkName, System.currentTimeMillis());
            remoteViews = new RemoteViews(getPackageName(), R.layout.download_apk);
            remoteViews.setProgressBar(R.id.progress_download, 100, 0, false);
            remoteViews.setTextViewText(R.id.progress_info, "正在下载 :"+apkName+"，进度:0%");
            notification.contentView = remoteViews;
            installIntent = ActivityUtils.createInstallIntentFromUri(Uri.fromFile(apkFile));
            contentIntent = PendingIntent.getActivity(APKDownloadService.this, 0, installIntent, 0);
            notification.contentIntent = contentIntent;
            // 显示
            notificationManager.notify(notificationId, notification);
        }

    }
    /**
     * Cancels every task without interrupting it, and stopSelf() without an id stops the service
     * even if other starts are pending.
     */
    private class StopReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(STOP_ACTION)){
                for (DownloadApkTask task : runningTasks) {
                    task.cancel(false);
                }
                stopSelf();
            }
        }
    }
}
