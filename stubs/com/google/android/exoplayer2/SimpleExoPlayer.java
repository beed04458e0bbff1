// Stand-in for ExoPlayer 2's SimpleExoPlayer: keeps the player's state (playWhenReady, repeat mode,
// playback state, listeners) and decodes nothing. A prepared source buffers and becomes ready;
// while playing without repeat it then reaches STATE_ENDED. State changes are posted to the looper
// the player was made on and reach the listeners there.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private int playbackState = STATE_IDLE;
    private boolean released;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Starts again from the beginning of the source: buffering, then ready. */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) return;
        handler.removeCallbacksAndMessages(null);
        setState(STATE_BUFFERING);
        handler.post(() -> {
            setState(STATE_READY);
            playOn();
        });
    }

    /** A ready source that plays without repeat plays to its end. */
    private void playOn() {
        if (playbackState == STATE_READY && playWhenReady && repeatMode == REPEAT_MODE_OFF) {
            handler.post(() -> {
                if (playbackState == STATE_READY && playWhenReady && repeatMode == REPEAT_MODE_OFF) {
                    setState(STATE_ENDED);
                }
            });
        }
    }

    private void setState(int state) {
        playbackState = state;
        notifyListeners();
    }

    private void notifyListeners() {
        for (EventListener listener : listeners) {
            if (released) return;
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        notifyListeners();
        playOn();
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (released) return;
        this.repeatMode = repeatMode;
        playOn();
    }

    /** Frees the player: pending state changes are dropped and no listener hears from it again. */
    @Override
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }
}
