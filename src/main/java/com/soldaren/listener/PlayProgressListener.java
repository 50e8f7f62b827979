/*
 * Playback progress callbacks for start, percent, long position, pause and seek; not a
 * BaseListener.
 */
package com.soldaren.listener;

public interface PlayProgressListener {
    void onStart();
    void onProgress(int percent);
    void onPosition(long currPos);
    void onPause();
    void onSeek(long position);
}
