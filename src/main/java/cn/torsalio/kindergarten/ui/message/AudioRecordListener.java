package cn.torsalio.kindergarten.ui.message;

import cn.torsalio.kindergarten.utils.audio.RecordCallback;

/**
 * The chat screen's side of voice recording: AudioRecordUtil reports under RecordCallback's names,
 * and this hands each report on to the method that the screen shows it with.
 */
public interface AudioRecordListener extends RecordCallback {

    void showRecordPrepare();

    void showRecording();

    void onRecordFinished(String recordFilePath, int time);

    void showRecordTooShort();

    void showRecordError();

    void onRecordStop();

    void onRecordReset();

    @Override
    default void onPrepared() {
        showRecordPrepare();
    }

    @Override
    default void onRecordStart() {
        showRecording();
    }

    @Override
    default void onRecordComplete(String fileName, int seconds) {
        onRecordFinished(fileName, seconds);
    }

    @Override
    default void onRecordCancelled() {
        showRecordTooShort();
    }

    @Override
    default void onRecordError() {
        showRecordError();
    }

    @Override
    default void onPlayStart() {
        onRecordReset();
    }

    @Override
    default void onPlayStop() {
        onRecordStop();
    }
}
