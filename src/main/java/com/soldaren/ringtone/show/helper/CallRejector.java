package com.soldaren.ringtone.show.helper;

import android.content.Context;

/**
 * 自动拒绝电话
 */
public interface CallRejector {

    /**
     * 拒绝电话
     */
    boolean rejectCall(Context context);
}
