/*
 * Ends the current call, trying up to three routes in an order set by SDK level: the public
 * TelecomManager.endCall, the same method looked up by reflection, and ITelephony.endCall reached
 * through the hidden ServiceManager. rejectCall chains these routes and returns true as soon as
 * one reports success. The two private helpers swallow their own exceptions and return false
 * instead.
 */
package com.soldaren.ringtone.show.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;

import com.android.internal.telephony.ITelephony;
import com.soldaren.ringtone.permission.VivoPermissionUtil;
import com.soldaren.ringtone.util.LogUtil;
import com.soldaren.ringtone.util.RomUtil;

import java.lang.reflect.Method;

class CommonCallRejector implements CallRejector {

    /**
     * Binder proxy filled lazily on the first ITelephony attempt. CallHelper builds a new rejector
     * for each call, so this cache lasts only one rejectCall.
     */
    private ITelephony telephony;
    private final String tag;

    CommonCallRejector() {
        tag = "CommonCallRejector";
    }

    @Override
    public boolean rejectCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (endCallTelecom(context))
                return true;

            // 9.0 正常流程失败 后再尝试 反射获取
            if (endCallReflective(context))
                return true;
        }

        // Above P only the two Telecom routes are tried, so API 29 returns false once both fail.
        // At exactly P the code falls through to the ITelephony route.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return false;
        }

        try {
            if (telephony == null) {
                Class clazz = Class.forName("android.os.ServiceManager");
                Method method = clazz.getMethod("getService", String.class);
                IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);

                telephony = ITelephony.Stub.asInterface(binder);
            }

            // When RomUtil.isVivo() is true and VivoPermissionUtil reports CALL_PHONE as not
            // granted, the ITelephony call is skipped. On Lollipop or later the reflective Telecom
            // result is returned in its place; below that the reject fails.
            if (RomUtil.isVivo()) {
                int permissionCheck = VivoPermissionUtil.getInstance().checkPermission(Manifest.permission.CALL_PHONE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.debug(tag, "end call vivo permission died");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        return endCallReflective(context);
                    else
                        return false;
                }
            }

            LogUtil.debug(tag, "end call begin");
            ITelephony.class.getMethod("endCall").invoke(telephony);
            LogUtil.debug(tag, "end call success");
            return true;
        } catch (Exception ex) {
            LogUtil.debug(tag, "" + ex.getMessage());

            // Fallback after any failure: at P or above the public endCall is tried again, from
            // Lollipop through O_MR1 the reflective route is used, and below Lollipop the reject
            // fails.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return endCallTelecom(context);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return endCallReflective(context);
            } else {
                return false;
            }
        }
    }

    /**
     * 通过反射调用 TelecomManager 的 endCall
     */
    private boolean endCallReflective(Context context) {
        try {
            TelecomManager telecomManager =
                    (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            // getDeclaredMethod finds only a method declared on the runtime class itself, not an
            // inherited one. The Boolean that invoke returns is unboxed, and any failure,
            // including a missing method, yields false.
            Method endCallMethod = telecomManager.getClass().getDeclaredMethod("endCall");
            return (Boolean) endCallMethod.invoke(telecomManager);
        } catch (Exception ex) {
            LogUtil.debug(tag, ex.getMessage());

            ex.printStackTrace();
            return false;
        }
    }

    private boolean endCallTelecom(Context context) {
        try {
            TelecomManager telecomManager =
                    (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return telecomManager.endCall();
        } catch (Exception ex) {
            LogUtil.debug(tag, "" + ex.getMessage());

            ex.printStackTrace();
            return false;
        }
    }
}
