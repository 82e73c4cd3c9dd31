/*
 * Records microphone audio to AMR-NB temp files in the audio cache directory and plays cached
 * clips, reporting to a RecordCallback. startRecording posts a 61-second timeout that calls
 * stopRecording, then sets up and starts the recorder. stopRecording releases the recorder,
 * measures the file with a temporary MediaPlayer and reports it as complete, cancelled or failed,
 * while cancelRecording releases it and deletes the file without a callback. The status and isIdle
 * fields are shared by these methods, and playback keeps one MediaPlayer plus the name of its
 * clip, so a repeated name turns playback off.
 */
package cn.torsalio.kindergarten.utils.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;

import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.LogUtils;
import cn.torsalio.kindergarten.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 录音播放实用类
 */
@SuppressLint("NewApi")
public class AudioUtility {

	// 录音临时文件前缀
	private static final String TEMP_FILE_PREFIX = "xxtTemp_";
	
	// 录音文件扩展名
	private static final String FILE_SUFFIX = ".amr";
	
	/**
	 * Encoder bit rate handed to setAudioEncodingBitRate, in bits per second.
	 */
	private static final int BIT_RATE = 10240;
	
	// 录音最长时间限制，防止录音无限进行(ms)
	private static final int RECORD_TIMEOUT_MS = 61 * 1000;
	

	private static final String TAG = AudioUtility.class.getSimpleName();
	// 播放器实例
	private MediaPlayer player;
	// 录制器实例
	private MediaRecorder recorder;
	// 临时文件对象
	private File tempFile;
	// 当前录音文件名称
	private String currentFileName = null;
	
	
		
	// 录音状态
	public enum RecordAudioStatus {
		ePrepare, eStart, eStop
	}

	/**
	 * stopRecording resets it to eStop but cancelRecording does not, so after a cancel it stays
	 * eStart while isIdle is true again.
	 */
	private RecordAudioStatus status = RecordAudioStatus.eStop;
	// 是否空闲
	private boolean isIdle = true;

	
	private RecordCallback listener;
	private Context context;
	
	// 录音操作超时，强制自动停止
		Runnable autoStopTask = new Runnable() {
			@Override
			public void run() {
				stopRecording();
			}
		};
		
		private Handler handler;
	/**
	 * The Handler binds to the constructing thread's Looper, and the timeout task runs on that
	 * thread.
	 */
	public AudioUtility(Context context, RecordCallback listener) {
		this.context = context;
		this.listener = listener;
		handler=new Handler();
	}

	public String getCurrentFileName() {
		return currentFileName;
	}

	/**
	 * 开始录音
	 */
	public void startRecording() {
		LogUtils.e(TAG, "开始录音");
		// A start is refused only while a recording is in progress: isIdle false and status not
		// eStop.
		if (!isIdle) {
			if (status != RecordAudioStatus.eStop) {
				// The running recording goes on; this start is refused.
				if (listener != null)
					listener.onRecordError();
				return;
			}
		}
		try {
			String filedir = FileCacheUtils.getAudioCacheDir(context);
			File dir = new File(filedir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 61 * 1000 = 61000 ms before stopRecording is forced. It is posted before setup and
			// removed again if a failure below ends the start.
			handler.postDelayed(autoStopTask, RECORD_TIMEOUT_MS);
			tempFile = File.createTempFile(TEMP_FILE_PREFIX, FILE_SUFFIX, dir);
			LogUtils.e(TAG, "创建临时文件:" + tempFile.getAbsolutePath());
			
			recorder = new MediaRecorder();
			// 设置MediaRecorder的音频源为麦克风
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置MediaRecorder录制的音频格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置MediaRecorder录制音频的编码为默认编码
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			// 设置AudioEncodingBitRate
			recorder.setAudioEncodingBitRate(BIT_RATE);
			// 设置MediaRecorder录制音频文件的绝对路径(保存录制完成的文件)
			recorder.setOutputFile(tempFile.getAbsolutePath());
			// 准备录制
			status = RecordAudioStatus.ePrepare;
			recorder.prepare();
			// onPrepared runs synchronously; if it calls stopRecording, status becomes eStop, so
			// the recorder is not started and onRecordCancelled is sent.
			if (listener != null)
				listener.onPrepared();
			// 开始录音
			if (status == RecordAudioStatus.ePrepare) {
				status = RecordAudioStatus.eStart;
				recorder.start();
				LogUtils.e(TAG, "开始录音...");
			}

			if (listener != null) {
				if (status == RecordAudioStatus.eStart) {
					listener.onRecordStart();
					isIdle = false;
				} else {
					// 录音取消事件
					listener.onRecordCancelled();
				}
			}
		} catch (IOException e) {
			handler.removeCallbacks(autoStopTask);
			e.printStackTrace();
			if (listener != null)
				listener.onRecordError();
		} catch (Exception e) {
			handler.removeCallbacks(autoStopTask);
			LogUtils.e(TAG, "录音失败，可能是权限原因");
			ToastUtils.showToast(context,"录音失败，请检查录音权限");
		}
	}

	/**
	 * 取消录音，删除临时文件
	 */
	public void cancelRecording() {
		// The timeout task goes with the cancelled recording, so it cannot stop a later one.
		// status is not reset here.
		handler.removeCallbacks(autoStopTask);
		// No duration check or callback follows, unlike in stopRecording.
		if (!isIdle && recorder != null) {
			try {
				recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			LogUtils.e(TAG, "结束录音...");
			isIdle = true;
		}
		// The temp file is deleted even when no recorder was active, so a cancel after a completed
		// stop removes that last file.
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}
	}


	/**
	 * 停止录音
	 */
	public void stopRecording() {
		// 移除录音超时自动停止任务
		handler.removeCallbacks(autoStopTask);
		status = RecordAudioStatus.eStop;
		if (!isIdle && recorder != null) {
			try {
				// The exceptions below are only printed, so the recorder is always released and
				// isIdle reset.
				recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			LogUtils.e(TAG, "结束录音...");
			isIdle = true;

			if (listener != null) {
				if (tempFile == null)
					// error
					listener.onRecordError();
				else {
					// 又新建了一个MediaPlayer对象来判断录音的Audio文件的是否有效
					MediaPlayer player = new MediaPlayer();
					try {
						player.setDataSource(context, Uri.fromFile(tempFile));
						player.prepare();
						// Milliseconds truncated to whole seconds: 1500 ms gives 1 and the clip is
						// kept, while 800 ms gives 0, so the file is deleted and onRecordCancelled
						// is sent.
						int duration = (player.getDuration()) / 1000;
						if (duration < 1) {
							// 录音时间过短取消本次语音录取，文件不入库
							// 并删除临时文件
							if (tempFile.exists()) {
								tempFile.delete();
							}
							listener.onRecordCancelled();
						} else {
							listener.onRecordComplete(tempFile.getName(),
									duration);
						}
						player.release();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						listener.onRecordError();
						// 结束时存在异常，删除临时文件,文件不入库
						if (tempFile.exists())
							tempFile.delete();
					} catch (SecurityException e) {
						e.printStackTrace();
						listener.onRecordError();
						if (tempFile.exists())
							tempFile.delete();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						listener.onRecordError();
						if (tempFile.exists())
							tempFile.delete();
					} catch (IOException e) {
						e.printStackTrace();
						listener.onRecordError();
						if (tempFile.exists())
							tempFile.delete();
					}
				}
			}
		}

	}
	/**
	 * 播放音频
	 * 
	 * @param audioFullPath
	 *            音频文件名
	 */
	public void playAudio(String audioFullPath, String type) {
		File f;
		// A type of "0" means a file directly under the cache directory; any other value, null
		// included, looks for a file of the same name inside a folder of that name, so "a.amr"
		// resolves to cache/a.amr/a.amr.
		if("0".equals(type)){
			 f = new File(FileCacheUtils.getAudioCacheDir(context)+File.separator+audioFullPath);
		}else{
			f = new File(FileCacheUtils.getAudioCacheDir(context)+File.separator+audioFullPath+File.separator+audioFullPath);
		}
		if(f != null && f.exists())
		{
			
		}else{
			return;
		}
		
		if (player != null) {
			// The same name as the clip now playing stops it and returns; a different name stops
			// the old clip and goes on to play the new one.
			if (currentFileName != null && currentFileName.equals(audioFullPath)) {
				// 停止
				if (listener != null)
					listener.onPlayStop();
				currentFileName = null;
				try {
					player.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				player.release();
				player = null;
				return;
			} else {
				if (listener != null)
					listener.onPlayStop();
				currentFileName = null;
				try {
					player.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				player.release();
				player = null;
			}
		}
		player = new MediaPlayer();
		// 将播放的音频文件添加到MediaPlayer对象中
		try {
			player.setDataSource(context, Uri.fromFile(f));
			player.prepare();
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			// A clip that cannot be prepared is not played, and its player is released.
			e.printStackTrace();
			player.release();
			player = null;
			return;
		}
		// 开始播放音频
		player.start();
		listener.onPlayStart();
		// Set only after start, so the toggle check above matches only a clip that actually
		// started.
		currentFileName = audioFullPath;
		// 监听音频播放完毕事件
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// 释放player占用的资源
				if (listener != null)
					listener.onPlayStop();
				currentFileName = null;
				player.stop();
				player.release();
			}
		});
	}

	public static void deleteAudioFile(Context context,String audioFullPath){
		// Null or empty names return at once; otherwise the name is resolved under the audio cache
		// directory and deleted if present.
		if(audioFullPath == null || audioFullPath.equals("")){
			return;
		}
			String filedir = FileCacheUtils.getAudioCacheDir(context);
		File f=new File(filedir + File.separator
					+ audioFullPath);
			if (f.exists()) {
				f.delete();
			}
	}

	/**
	 * 反初始化
	 */
	public void release() {
		// 播放时切换页面处理
		if (listener != null)
			listener.onPlayStop();
		// Stops playback only, and onPlayStop is sent even when nothing is playing; finally
		// releases the player even when stop throws.
		currentFileName = null;
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				player.release();
			}
		}

		player = null;
	}
}
