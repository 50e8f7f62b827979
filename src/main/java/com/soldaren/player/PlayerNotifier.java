/*
 * Abstract base for players that report state, progress and PCM data to listeners kept in three
 * lists. Each notify method posts one Runnable per non-null listener to a Handler made when the
 * object is built. Callbacks therefore run later on that Handler's thread, not on the caller's.
 */
package com.soldaren.player;

import android.os.Handler;

import java.util.ArrayList;

public abstract class PlayerNotifier {
    public static final int ERROR_VALUE = -100;


    public enum PlayState {
        none, Start, Pause, Stop, Complete, Error;
    }

    public interface StateListener {
        void onStateChanged(PlayerNotifier player, PlayState state);
    }
    protected ArrayList<StateListener> stateListeners;

    public interface ProgressListener {
        void onProgress(PlayerNotifier player, long curTime);
    }
    protected ArrayList<ProgressListener> progressListeners;

    public interface PcmListener {
        void onPcmData(PlayerNotifier player, short[] pcmData);
    }
    protected ArrayList<PcmListener> pcmListeners;

    /**
     * new Handler() binds to the Looper of the thread that builds the object, so construction
     * needs a thread that has one.
     */
    protected Handler handler = new Handler();
    public PlayState state = PlayState.none;
    protected int progress = 0;

    public PlayerNotifier() {
        stateListeners = new ArrayList<>();
        progressListeners = new ArrayList<>();
        pcmListeners = new ArrayList<>();
    }

    public abstract void play(String url);

    /**
     * Calls play() and then startPlayback(), in that order.
     */
    public void playSource(String path){
        play(path);
        startPlayback();
    }

    public abstract void startPlayback();

    public abstract void isPlaying();

    public abstract void getBitrate();

    public PlayState getState() {
        return state;
    }

    public int getBufferedPercent() {
        return 0;
    }

    /**
     * No duplicate check, so a listener added twice is called twice; a single remove takes out
     * only one copy.
     */
    public void addPcmListener(PcmListener listener) {
        this.pcmListeners.add(listener);
    }

    public void removePcmListener(PcmListener listener) {
        if (this.pcmListeners.contains(listener)) {
            this.pcmListeners.remove(listener);
        }
    }

    public void addProgressListener(ProgressListener listener) {
        this.progressListeners.add(listener);
    }

    public void removeProgressListener(ProgressListener listener) {
        if (this.progressListeners.contains(listener)) {
            this.progressListeners.remove(listener);
        }
    }

    public void addStateListener(StateListener listener) {
        this.stateListeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        if (this.stateListeners.contains(listener)) {
            this.stateListeners.remove(listener);
        }
    }

    /**
     * Every listener gets the same array reference, and reads its contents when its Runnable runs,
     * not when the data was posted.
     */
    protected void notifyPcm(final PlayerNotifier player, final short[] pcm) {
        for (final PcmListener listener : pcmListeners) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPcmData(player, pcm);
                    }
                });
            }
        }
    }

    protected void notifyProgress(final PlayerNotifier player) {
        for (final ProgressListener listener : progressListeners) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the progress field when the Runnable runs, so a listener may see a
                        // newer value than the one current at posting.
                        listener.onProgress(player, progress);
                    }
                });
            }
        }
    }

    protected void notifyState(final PlayerNotifier player, final PlayState newState) {
        // The state is stored at once, while listeners learn of it only when their posted Runnable
        // runs, so getState() can report it first.
        state = newState;

        for (final StateListener listener : stateListeners) {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStateChanged(player, newState);
                    }
                });
            }
        }
    }
}
