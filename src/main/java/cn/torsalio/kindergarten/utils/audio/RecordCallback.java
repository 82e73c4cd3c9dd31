package cn.torsalio.kindergarten.utils.audio;

/**
 * What AudioUtility and AudioRecordUtil report while recording and playing a voice clip.
 */
public interface RecordCallback {

    void onPrepared();

    void onRecordStart();

    /** The clip was too short, or recording never started; its file is gone. */
    void onRecordCancelled();

    /** fileName is relative to the audio cache directory; seconds is the whole length. */
    void onRecordComplete(String fileName, int seconds);

    void onRecordError();

    void onPlayStart();

    void onPlayStop();
}
