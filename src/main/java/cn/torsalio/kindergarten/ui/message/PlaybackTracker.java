/*
 * Tracks the one ImageView whose voice message is playing and drives its animation from the
 * playback callbacks. Callers pass the view and its animation to setPlayingView before playback
 * starts. onPlayStart swaps the animation into the view and starts it, and onPlayStop stops it and
 * puts the view's saved drawable back. Passing a different view first resets the old one, so only
 * one icon animates at a time. The recording callbacks do nothing here.
 */
package cn.torsalio.kindergarten.ui.message;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.torsalio.kindergarten.utils.audio.AudioUtility;
import cn.torsalio.kindergarten.utils.audio.RecordCallback;

/**
 * Animates the play icon of the voice message that is playing, and puts the icon back when it
 * stops or another message starts.
 */
public class PlaybackTracker implements RecordCallback {
    private AudioUtility audioUtility;
    private ImageView playingView;
    private AnimationDrawable animation;
    private Drawable icon;

    public void setAudioUtility(AudioUtility audioUtility) {
        this.audioUtility = audioUtility;
    }

    /**
     * The icon is captured only when the view changes, so a second call for the same view keeps
     * the first icon rather than an animation that may be showing. view must be non-null, since
     * getDrawable is called on it.
     */
    public void setPlayingView(ImageView view, AnimationDrawable animation) {
        if (view != playingView) {
            reset();
            playingView = view;
            icon = view.getDrawable();
        }
        this.animation = animation;
    }

    public ImageView getPlayingView() {
        return playingView;
    }

    /**
     * Leaves playingView and animation set, so a later onPlayStart for the same view animates it
     * again.
     */
    private void reset() {
        if (animation != null) {
            animation.stop();
        }
        if (playingView != null) {
            playingView.setImageDrawable(icon);
        }
    }

    @Override
    public void onPlayStart() {
        // Before any setPlayingView, both fields are null and the start callback does nothing.
        if (playingView != null && animation != null) {
            playingView.setImageDrawable(animation);
            animation.start();
        }
    }

    @Override
    public void onPlayStop() {
        reset();
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordCancelled() {
    }

    @Override
    public void onRecordComplete(String fileName, int seconds) {
    }

    @Override
    public void onRecordError() {
    }
}
