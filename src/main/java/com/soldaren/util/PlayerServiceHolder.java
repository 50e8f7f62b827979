/*
 * Keeps one shared PlayerService reference in a lazily created singleton so other code can reach
 * the service after it is set. release drops both the service and the singleton, so the next
 * getInstance returns a fresh holder whose service is null until set again.
 */
package com.soldaren.util;

import com.soldaren.player.PlayerService;

public class PlayerServiceHolder {

    private PlayerService playerService;
    private static PlayerServiceHolder instance;

    private PlayerServiceHolder() {
    }

    public static PlayerServiceHolder getInstance() {
        // Creation is not synchronized, so calls from several threads at once may each build a
        // holder.
        if (instance == null) {
            instance = new PlayerServiceHolder();
        }

        return instance;
    }

    public void setPlayerService(PlayerService s) {
        playerService = s;
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    /**
     * 释放持有的PlayerService和单例
     */
    public void release() {
        playerService = null;
        // Callers still holding the old instance keep a holder whose service is now null.
        instance = null;
    }
}
