/*
 * Answers the ringing call on O or later through TelecomManager.acceptRingingCall. If that throws,
 * it falls back to pressing the headset hook on another app's active media session. Below O, or
 * when no TelecomManager is returned, nothing happens.
 */
package com.soldaren.ringtone.show.helper;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import java.util.List;

class TelecomCallAnswerer implements CallAnswerer {

    @Override
    public void answerCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager =
                    (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                try {
                    telecomManager.acceptRingingCall();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // 失败时尝试 mediaSession 接口
                    answerViaMediaSession(context);
                }
            }
        }
    }

    private void answerViaMediaSession(final Context context) {

        final MediaSessionManager mediaSessionManager =
                (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null)
            return;

        // Unlike MediaSessionCallAnswerer, this queries the sessions in the same call, with no
        // delay after ensureServiceRunning. A SecurityException is printed and then no key is
        // sent.
        AboveAPI21NotifyMonitorService.ensureServiceRunning(context);
        try {
            ComponentName thisComponent = new ComponentName(context, AboveAPI21NotifyMonitorService.class);

            List<MediaController> mediaControllers = mediaSessionManager.getActiveSessions(thisComponent);
            for (int i = 0; i < mediaControllers.size(); ++i) {
                MediaController mediaController = mediaControllers.get(i);
                if (mediaController == null)
                    continue;

                String packageName = mediaController.getPackageName();
                // Key down and up go to the first controller that does not belong to this app, and
                // then the loop stops.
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
}
