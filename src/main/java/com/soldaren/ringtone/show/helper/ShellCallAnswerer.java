/*
 * Answers the call by running the input keyevent shell command with the headset-hook key code. The
 * process is started but not awaited, and only an IOException from starting it is caught.
 */
package com.soldaren.ringtone.show.helper;

import android.content.Context;
import android.view.KeyEvent;

import java.io.IOException;

class ShellCallAnswerer implements CallAnswerer {

    @Override
    public void answerCall(Context context) {
        try {
            String keyCommand = "input keyevent " + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK);
            Runtime.getRuntime().exec(keyCommand);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
