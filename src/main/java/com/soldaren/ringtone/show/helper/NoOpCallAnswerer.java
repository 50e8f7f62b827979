package com.soldaren.ringtone.show.helper;

import android.content.Context;

/**
 * 默认 无操作 回调
 */
class NoOpCallAnswerer implements CallAnswerer {
    /**
     * Used where no answering method applies. It does nothing.
     */
    @Override
    public void answerCall(Context context) {
        // NO OP
    }
}
