/*
 * Contract for one way of answering a ringing call; CallHelper picks the implementation.
 */
package com.soldaren.ringtone.show.helper;

import android.content.Context;

/**
 * 自动接听电话
 */
public interface CallAnswerer {

    void answerCall(Context context);
}
