/*
 * Refreshes a circular progress bar on each TimerTask run. The work is wrapped in an EventCenter
 * runnable, so the view is touched from that runnable rather than directly on the timer's thread.
 * The bar is updated only when a bar is set and playing is true.
 */
package com.soldaren.ui.utils;

import com.soldaren.core.event.EventCenter;
import com.soldaren.player.PlayerService;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.widget.CircleProgressBar;

import java.util.TimerTask;

public class ProgressUpdateTask extends TimerTask {
    private CircleProgressBar progressBar;
    /**
     * Set by the owner. While it is false, each run posts a runnable that changes nothing.
     */
    private boolean playing;

    public void setProgressBar(CircleProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }


    @Override
    public void run() {
        EventCenter.getInstance().post(new EventCenter.EventRunnable() {
            @Override
            public void call() {
                if (progressBar != null && playing) {
                    progressBar.setMax(100);
                    PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
                    if (ps != null) {
                        // 状态2按播放位置更新进度，状态4填满，状态5清零
                        int status = ps.getPlayStatus();
                        // Status 2 maps position to a percentage: 45000 of 180000 gives
                        // (int)(45000 * 100.0 / 180000) = 25. The 100.0 keeps the multiply in
                        // double arithmetic, so it cannot overflow an int. A duration of zero or
                        // less skips the update.
                        if (status == 2) {
                            int duration = ps.getDuration();
                            int position = ps.getCurrentPosition();
                            if (duration > 0) {
                                progressBar.setProgress((int)(position * 100.0 / duration));
                            }
                        } else if (status == 4) {
                            progressBar.setProgress(100);
                        } else if (status == 5) {
                            progressBar.setProgress(0);
                        }
                    }
                }
            }
        });
    }
}
