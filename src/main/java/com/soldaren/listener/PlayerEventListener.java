/*
 * Player callbacks keyed by a ring data string: progress with position and duration, errors with
 * an int type, start with total time, plus a PlayMode event.
 */
package com.soldaren.listener;

import com.soldaren.app.observer.BaseListener;
import com.soldaren.player.PlayerService;

public interface PlayerEventListener extends BaseListener {

    void onProgressUpdate(String ringData, int currentPosition, int duration);
    void onPlayError(String ringData, int type);
    void onPlayStarted(String ringData, int totalTime);
    void onPlayerEvent(PlayerService.PlayMode mode);
}
