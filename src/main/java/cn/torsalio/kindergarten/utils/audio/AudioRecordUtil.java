/*
 * Records microphone audio to AMR-NB temp files in the app's audio cache directory and plays
 * cached clips, reporting each step to an AudioRecordListener. startRecording creates the temp
 * file and the recorder and posts a timeout that calls stopRecording. stopRecording or
 * cancelRecording then stop and release the recorder, probe the file with a throwaway MediaPlayer,
 * and either report it or delete it. The status and isIdle fields are shared by these three
 * methods and decide whether a start is refused and whether a stop has anything to release.
 * Playback keeps one MediaPlayer and the name of its clip, so a second call with the same name
 * turns playback off.
 */
package cn.torsalio.kindergarten.utils.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;

import cn.torsalio.kindergarten.ui.message.AudioRecordListener;
import cn.torsalio.kindergarten.utils.FileCacheUtils;
import cn.torsalio.kindergarten.utils.LogUtils;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class AudioRecordUtil {

	// 录音最短时间限制(秒)
	public static final float MIN_DURATION_SECONDS = 1.0f;

	// 录音最长时间限制(秒)
	public static final float MAX_RECORD_SECONDS = 60;

	
	// 录音临时文件前缀
	private static final String TEMP_FILE_PREFIX = "xxtTemp_";
	
	// 录音文件扩展名
	private static final String FILE_SUFFIX = ".amr";
	
	/**
	 * Encoder bit rate handed to setAudioEncodingBitRate, in bits per second.
	 */
	private static final int BIT_RATE = 10240;
	
	// 录音最长时间限制，防止录音无限进行(ms)
	private static final int RECORD_TIMEOUT_MS = 60 * 1000;
	

	private static final String TAG = AudioUtility.class.getSimpleName();
	// 播放器实例
	private MediaPlayer player;
	// 录制器实例
	private MediaRecorder recorder;
	// 临时文件对象
	private  File tempFile;
	// 当前录音文件名称
	private String currentFileName = null;
	
	
		
	// 录音状态
	public enum RecordAudioStatus {
		ePrepare, eStart, eStop
	}

	/**
	 * Starts as eStop; startRecording moves it to ePrepare and then eStart, and stopRecording and
	 * cancelRecording set it back to eStop.
	 */
	private RecordAudioStatus status = RecordAudioStatus.eStop;
	// 是否空闲
	private boolean isIdle = true;

	
	private AudioRecordListener listener;
	private Context context;
	
	// 录音操作超时，强制自动停止
		Runnable autoStopTask = new Runnable() {
			@Override
			public void run() {
				// Runs on the handler's thread once the timeout elapses, so a recording that is
				// never stopped is finished and reported like a normal stop.
				stopRecording();
			}
		};
		
		private Handler handler;
	/**
	 * The Handler is built without a Looper argument, so it binds to the constructing thread's
	 * Looper; the timeout task runs there, and construction needs a thread that has one.
	 */
	public AudioRecordUtil(Context context, AudioRecordListener listener) {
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
		// A start is refused only while a recording is in progress, that is, when isIdle is false
		// and status is not eStop.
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
			// 60 * 1000 = 60000 ms, matching MAX_RECORD_SECONDS. It is posted before the file and
			// recorder are set up, and removed again if an IOException below ends the start.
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
			// onPrepared runs synchronously before start; if it calls stopRecording or
			// cancelRecording, status becomes eStop, the recorder is not started and the listener
			// gets onRecordCancelled instead of onRecordStart.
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
					// isIdle turns false only here, and that is what lets stopRecording and
					// cancelRecording act on the recorder afterwards.
					isIdle = false;
				} else {
					// 录音取消事件
					listener.onRecordCancelled();
				}
			}
		} catch (IOException e) {
			// Only IOException is handled; runtime exceptions from prepare or start reach the
			// caller. The timeout task goes with the failed start, so it cannot stop a later one.
			handler.removeCallbacks(autoStopTask);
			e.printStackTrace();
			if (listener != null)
				listener.onRecordError();
		}
	}

	/**
	 * 停止录音
	 */
	public void stopRecording() {
		// 移除录音超时自动停止任务
		handler.removeCallbacks(autoStopTask);
		status = RecordAudioStatus.eStop;
		// Nothing is done unless a recording was started; a second call finds isIdle true and the
		// recorder null and does nothing.
		if (!isIdle && recorder != null) {
			try {
				try {
					// Blocks the calling thread for one second before stop, so the recording keeps
					// capturing for that extra second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// The recorder is released even when stop threw, because both catch blocks only print
			// the exception.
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
						// getDuration is in milliseconds and integer division truncates: 1800 ms
						// gives 1 and the clip is kept, while 999 ms gives 0, which is below
						// MIN_DURATION_SECONDS, so the file is deleted and onRecordCancelled is
						// sent.
						int duration = (player.getDuration()) / 1000;
						if (duration < MIN_DURATION_SECONDS) {
							// 录音时间过短取消本次语音录取，文件不入库
							// 并删除临时文件
							if (tempFile.exists()) {
								tempFile.delete();
							}
							listener.onRecordCancelled();
						} else {
							// Only the file name is reported; playAudio and deleteAudioFile
							// resolve it again against the audio cache directory.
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
	 * 取消录音
	 */
	public void cancelRecording() {
		// 移除录音超时自动停止任务
		handler.removeCallbacks(autoStopTask);
		status = RecordAudioStatus.eStop;
		if (!isIdle && recorder != null) {
			try {
				try {
					// A shorter wait than the one second used in stopRecording.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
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
					// The temp file is deleted whether or not the probe succeeds; a successful
					// probe sends no callback, and a failed one also sends onRecordError.
					MediaPlayer player = new MediaPlayer();
					try {
						player.setDataSource(context, Uri.fromFile(tempFile));
						player.prepare();
						int duration = (player.getDuration()) / 1000;
						// 取消录音，文件不入库，删除临时文件
						if (tempFile.exists()) {
							tempFile.delete();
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
	public void playAudio(String audioFullPath) {
		// The argument is a name relative to the audio cache directory; a missing file returns
		// without any callback.
		File f=new File(FileCacheUtils.getAudioCacheDir(context)+File.separator+audioFullPath);
		if(f != null && f.exists()) {
		} else {
			return;
		}
		if (player != null) {
			// Calling again with the clip that is playing stops it and returns; a different name
			// stops the current clip and falls through to start the new one.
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
		// currentFileName is set only after start succeeds, so a failed prepare leaves it null.
		currentFileName = audioFullPath;
		// 监听音频播放完毕事件
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// 释放player占用的资源
				if (listener != null)
					listener.onPlayStop();
				// Clearing the name means the next playAudio with this clip starts it again
				// instead of turning it off.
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
		// Handles playback only, and onPlayStop is sent even when nothing is playing; a recording
		// in progress is not touched here.
		currentFileName = null;
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// finally makes sure the player is released even when stop throws.
				player.release();
			}
		}

		player = null;
	}
}
