/*
 * Drives AudioUtility and AudioRecordUtil with proxy listeners that only append each callback's
 * name to heard, so every assertion compares the exact order of callbacks. The main looper is
 * advanced by hand with idleFor, which fires delayed work such as a recording time limit. The
 * playback test makes Robolectric's media player fail on a file and throw if it is started
 * unprepared.
 */
package cn.torsalio.kindergarten.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import cn.torsalio.kindergarten.ui.message.AudioRecordListener;
import cn.torsalio.kindergarten.utils.audio.AudioRecordUtil;
import cn.torsalio.kindergarten.utils.audio.AudioUtility;
import cn.torsalio.kindergarten.utils.audio.RecordCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Voice clips: recording with AudioUtility and AudioRecordUtil, and playing a clip that cannot be read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** What the listeners were told, in order. */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void aStartWhileRecordingIsRefusedAndACancelledRecordingStopsNoLaterOne() {
        // The second start, made while the first recording runs, must yield only onRecordError
        // after the first start's onPrepared and onRecordStart.
        AudioUtility utility = new AudioUtility(context, listener(RecordCallback.class));
        utility.startRecording();
        utility.startRecording();
        assertEquals(Arrays.asList("onPrepared", "onRecordStart", "onRecordError"), heard);

        // cancelled, then a new recording 30 s later runs past the first one's 61 s limit
        utility.cancelRecording();
        // Timeline: cancel at 0 s, restart at 30 s, check at 70 s. A timer left over from the
        // cancelled recording would fire at 61 s, so any callback after the second onRecordStart
        // means it reached the new recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        utility.startRecording();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(Arrays.asList("onPrepared", "onRecordStart", "onRecordError", "onPrepared", "onRecordStart"), heard);

        heard.clear();
        // AudioRecordUtil gets the same double-start check, with the log cleared first.
        AudioRecordUtil recordUtil = new AudioRecordUtil(context, listener(AudioRecordListener.class));
        recordUtil.startRecording();
        recordUtil.startRecording();
        assertEquals(Arrays.asList("onPrepared", "onRecordStart", "onRecordError"), heard);
    }

    @Test
    public void aClipThatCannotBePreparedIsNotPlayed() throws Exception {
        File clip = new File(FileCacheUtils.getAudioCacheDir(context), "broken.amr");
        Files.write(clip.toPath(), "not audio".getBytes());
        // Robolectric's media player throws this IOException when this data source is set, so
        // preparing the clip fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.fromFile(clip)), new IOException("corrupt"));
        // as on a device, starting a player that is not prepared throws
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));

        new AudioUtility(context, listener(RecordCallback.class)).playAudio("broken.amr", "0");
        new AudioRecordUtil(context, listener(AudioRecordListener.class)).playAudio("broken.amr");
        // Using the whole log as the message shows which callbacks did arrive when this fails.
        assertFalse(heard.toString(), heard.contains("onPlayStart"));
    }

    /** A listener of either kind that notes the name of each call. */
    private <T> T listener(Class<T> type) {
        // Each method of the proxied interface is logged by name and answered with null, so one
        // helper serves both listener interfaces.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            heard.add(method.getName());
            return null;
        }));
    }
}
