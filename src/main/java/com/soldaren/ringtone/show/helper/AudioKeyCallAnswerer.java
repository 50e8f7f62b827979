/*
 * Answers the call on KitKat and later by dispatching a headset-hook key down and then up through
 * AudioManager, the way a wired headset button does; nothing is sent if no AudioManager is
 * returned.
 */
package com.soldaren.ringtone.show.helper;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

class AudioKeyCallAnswerer implements CallAnswerer {
    @Override
    public void answerCall(Context context) {
        AudioManager localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (localAudioManager == null)
            return;

        KeyEvent localKeyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        localAudioManager.dispatchMediaKeyEvent(localKeyEvent1);
        localAudioManager.dispatchMediaKeyEvent(localKeyEvent2);
    }
}
