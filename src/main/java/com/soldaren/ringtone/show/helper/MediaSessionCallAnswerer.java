/*
 * Answers the call by sending a headset-hook press to another app's active media session. It first
 * makes sure the notification listener is running. After 300 ms it lists the active sessions
 * visible to that listener component, sends a key down and up to the first controller whose
 * package is not this app's, and stops there.
 */
package com.soldaren.ringtone.show.helper;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.view.KeyEvent;

import java.util.List;

class MediaSessionCallAnswerer implements CallAnswerer {
    @Override
    public void answerCall(final Context context) {
        final MediaSessionManager mediaSessionManager =
                (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null)
            return;

        AboveAPI21NotifyMonitorService.ensureServiceRunning(context);
        // new Handler() binds to the Looper of the calling thread, so this method must be called
        // on a thread that has one. The delay gives a toggled listener time to be bound again
        // before the sessions are listed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ComponentName thisComponent = new ComponentName(context, AboveAPI21NotifyMonitorService.class);

                    List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(thisComponent);
                    for (int i = 0; i < mediaControllers.size(); ++i) {
                        MediaController mediaController = mediaControllers.get(i);
                        if (mediaController == null)
                            continue;

                        String packageName = mediaController.getPackageName();
                        if (!packageName.equals(thisComponent.getPackageName())) {
                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                            mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                            break;
                        }
                    }
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }
        }, 300);

    }
}
