/*
 * Rejector that never ends a call and always returns false. isVivoFuntouch is true only when
 * Build.MANUFACTURER, a system property read through SystemPropertiesUtil with an empty default,
 * and an SDK level of exactly N_MR1 all match.
 */
package com.soldaren.ringtone.show.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.soldaren.ringtone.util.SystemPropertiesUtil;

/**
 * 默认 空白 回调
 */
class NoOpCallRejector implements CallRejector {

    public static boolean isVivoFuntouch() {
        return Build.MANUFACTURER.equals("vivo")
                && TextUtils.equals(SystemPropertiesUtil.get("ro.vivo.os.build.display.id", ""), "Funtouch OS_3.1")
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    @Override
    public boolean rejectCall(Context context) {
        return false;
    }
}
