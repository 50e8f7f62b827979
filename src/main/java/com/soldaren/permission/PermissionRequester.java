/*
 * Holds the request code and permission array for each of nine permission groups and carries out
 * the request and result steps for PermissionManager. A request first checks the current
 * permissions through PermissionUtils; if they are held it reports granted at once, otherwise it
 * calls ActivityCompat.requestPermissions with the group's code. dispatchPermissionResult later
 * maps the returned code back to the group and chooses granted, denied or the settings dialog from
 * grantResults and the rationale check. Each group's code and array must stay paired the same way
 * in both halves, because the code alone identifies the group on return.
 */
package com.soldaren.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

/**
 * 类功能描述: 动态权限申请的详细实现
 */
final class PermissionRequester {
    /**
     * Codes are chained by +1, so they run 0 through 8: camera 0, phone state 1, calendar 2,
     * contacts 3, location 4, audio 5, sensors 6, SMS 7, storage 8. They must stay distinct
     * because they are the switch keys in dispatchPermissionResult. Inserting a group in the chain
     * shifts every later code.
     */
    private static final int REQUEST_CODE_CAMERA = 0;
    private static final int REQUEST_CODE_PHONE_STATE = REQUEST_CODE_CAMERA + 1;
    private static final int REQUEST_CODE_CALENDAR = REQUEST_CODE_PHONE_STATE + 1;
    private static final int REQUEST_CODE_CONTACTS = REQUEST_CODE_CALENDAR + 1;
    private static final int REQUEST_CODE_LOCATION = REQUEST_CODE_CONTACTS + 1;
    private static final int REQUEST_CODE_AUDIO = REQUEST_CODE_LOCATION + 1;
    private static final int REQUEST_CODE_SENSORS = REQUEST_CODE_AUDIO + 1;
    private static final int REQUEST_CODE_SMS = REQUEST_CODE_SENSORS + 1;
    private static final int REQUEST_CODE_STORAGE = REQUEST_CODE_SMS + 1;

    // 系统相机权限
    private static final String[] CAMERA_PERMISSION = {
            Manifest.permission.CAMERA
    };
    // 读取电话状态
    private static final String[] PHONE_STATE_PERMISSION = {
            Manifest.permission.READ_PHONE_STATE
    };
    // 日历: 读取日历
    private static final String[] CALENDAR_PERMISSION = {
            Manifest.permission.READ_CALENDAR
    };
    // 联系人: 读取联系人
    private static final String[] CONTACTS_PERMISSION = {
            Manifest.permission.READ_CONTACTS
    };
    // 位置权限: 精确位置
    private static final String[] LOCATION_PERMISSION = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    // 系统麦克风权限
    private static final String[] AUDIO_PERMISSION = {
            Manifest.permission.RECORD_AUDIO
    };
    // 传感器
    private static final String[] SENSORS_PERMISSION = {
            Manifest.permission.BODY_SENSORS
    };
    //短信
    private static final String[] SMS_PERMISSION = {
            Manifest.permission.SEND_SMS
    };
    // 存储: 读写外置存储
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Private constructor: the class is only used through its static methods.
     */
    private PermissionRequester() {
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // 请求权限
    //////////////////////////////////////////////////////////////////////////////////////////
    // 请求相机权限
    static void requestCameraPermission(Activity activity, PermissionManager manager) {
        // When the permission is already held, the result is reported here in the same call and no
        // system prompt appears, so dispatchPermissionResult never runs for it. Otherwise the
        // system prompt starts and its answer comes back later through the Activity,
        // PermissionManager.onRequestPermissionsResult and dispatch with code 0.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, CAMERA_PERMISSION)) {
            manager.onCameraGranted();
        } else {
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSION
                    , REQUEST_CODE_CAMERA);
        }
    }

    // 请求电话权限
    static void requestPhoneStatePermission(Activity activity, PermissionManager manager) {
        // Same check-then-request flow as the camera case, using code 1.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, PHONE_STATE_PERMISSION)) {
            manager.onPhoneStateGranted();
        } else {
            ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSION
                    , REQUEST_CODE_PHONE_STATE);
        }
    }

    // 请求日历权限
    static void requestCalendarPermission(Activity activity, PermissionManager manager) {
        // Same check-then-request flow as the camera case, using code 2.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, CALENDAR_PERMISSION)) {
            manager.onCalendarGranted();
        } else {
            ActivityCompat.requestPermissions(activity, CALENDAR_PERMISSION
                    , REQUEST_CODE_CALENDAR);
        }
    }

    // 联系人权限
    static void requestContactsPermission(Activity activity, PermissionManager manager) {
        // Same check-then-request flow as the camera case, using code 3.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, CONTACTS_PERMISSION)) {
            manager.onContactsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, CONTACTS_PERMISSION
                    , REQUEST_CODE_CONTACTS);
        }
    }

    // 定位权限
    static void requestLocationPermission(Activity activity, PermissionManager manager) {
        // Same check-then-request flow, using code 4 and fine location only.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, LOCATION_PERMISSION)) {
            manager.onLocationGranted();
        } else {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSION
                    , REQUEST_CODE_LOCATION);
        }
    }

    // 音频权限
    static void requestAudioPermission(Activity activity, PermissionManager manager) {
        // Same check-then-request flow as the camera case, using code 5.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, AUDIO_PERMISSION)) {
            manager.onAudioGranted();
        } else {
            ActivityCompat.requestPermissions(activity, AUDIO_PERMISSION
                    , REQUEST_CODE_AUDIO);
        }
    }

    // 传感器权限
    static void requestSensorsPermission(Activity activity, PermissionManager manager) {
        // Same check-then-request flow as the camera case, using code 6.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, SENSORS_PERMISSION)) {
            manager.onSensorsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, SENSORS_PERMISSION
                    , REQUEST_CODE_SENSORS);
        }
    }

    // 短信权限
    static void requestSmsPermission(Activity activity, PermissionManager manager) {
        // Same check-then-request flow, using code 7 for sending SMS.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, SMS_PERMISSION)) {
            manager.onSmsGranted();
        } else {
            ActivityCompat.requestPermissions(activity, SMS_PERMISSION
                    , REQUEST_CODE_SMS);
        }
    }

    // 存储权限
    static void requestStoragePermission(Activity activity, PermissionManager manager) {
        // The write and read storage permissions go in one array, so both are asked for in a
        // single prompt and both come back under code 8.
        final Context context = activity;
        if (PermissionUtils.hasPermissions(context, STORAGE_PERMISSIONS)) {
            manager.onStorageGranted();
        } else {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS
                    , REQUEST_CODE_STORAGE);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // 动态权限结果分发
    //////////////////////////////////////////////////////////////////////////////////////////
    static void dispatchPermissionResult(Activity activity, PermissionManager manager
            , int requestCode, int[] grantResults) {
        // A code that matches no case falls through the switch and nothing is reported, so results
        // for other request codes can be forwarded here without any effect.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // Below API 23 (M) the permission state is read directly with hasPermissions
                // instead of relying on grantResults. If it is missing, the result is reported as
                // denied and the method returns, skipping the grantResults check below.
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, CAMERA_PERMISSION)) {
                        manager.onCameraDenied(activity);
                        return;
                    }
                }
                // Three outcomes: every result granted leads to the granted callback; otherwise
                // the rationale check chooses between the settings dialog and a plain denial.
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onCameraGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, CAMERA_PERMISSION)) {
                    manager.showCameraRationale(activity);
                } else {
                    // A denial for which the rationale check returns true goes straight to the
                    // callback's onDenied, with no dialog.
                    manager.onCameraDenied(activity);
                }
                break;

            // Phone state follows the same three-way decision as the camera case.
            case REQUEST_CODE_PHONE_STATE:
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, PHONE_STATE_PERMISSION)) {
                        manager.onPhoneStateDenied(activity);
                        return;
                    }
                }
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onPhoneStateGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, PHONE_STATE_PERMISSION)) {
                    manager.showPhoneStateRationale(activity);
                } else {
                    manager.onPhoneStateDenied(activity);
                }
                break;

            // Calendar follows the same three-way decision as the camera case.
            case REQUEST_CODE_CALENDAR:
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, CALENDAR_PERMISSION)) {
                        manager.onCalendarDenied(activity);
                        return;
                    }
                }
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onCalendarGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, CALENDAR_PERMISSION)) {
                    manager.showCalendarRationale(activity);
                } else {
                    manager.onCalendarDenied(activity);
                }
                break;

            // Contacts follows the same three-way decision as the camera case.
            case REQUEST_CODE_CONTACTS:
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, CONTACTS_PERMISSION)) {
                        manager.onContactsDenied(activity);
                        return;
                    }
                }
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onContactsGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, CONTACTS_PERMISSION)) {
                    manager.showContactsRationale(activity);
                } else {
                    manager.onContactsDenied(activity);
                }
                break;

            // Location follows the same three-way decision as the camera case.
            case REQUEST_CODE_LOCATION:
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, LOCATION_PERMISSION)) {
                        manager.onLocationDenied(activity);
                        return;
                    }
                }
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onLocationGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, LOCATION_PERMISSION)) {
                    manager.showLocationRationale(activity);
                } else {
                    manager.onLocationDenied(activity);
                }
                break;

            // Microphone follows the same three-way decision as the camera case.
            case REQUEST_CODE_AUDIO:
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, AUDIO_PERMISSION)) {
                        manager.onAudioDenied(activity);
                        return;
                    }
                }
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onAudioGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, AUDIO_PERMISSION)) {
                    manager.showAudioRationale(activity);
                } else {
                    manager.onAudioDenied(activity);
                }
                break;

            // Sensors follows the same three-way decision as the camera case.
            case REQUEST_CODE_SENSORS:
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, SENSORS_PERMISSION)) {
                        manager.onSensorsDenied(activity);
                        return;
                    }
                }
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onSensorsGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, SENSORS_PERMISSION)) {
                    manager.showSensorsRationale(activity);
                } else {
                    manager.onSensorsDenied(activity);
                }
                break;

            // SMS follows the same three-way decision as the camera case.
            case REQUEST_CODE_SMS:
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, SMS_PERMISSION)) {
                        manager.onSmsDenied(activity);
                        return;
                    }
                }
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onSmsGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, SMS_PERMISSION)) {
                    manager.showSmsRationale(activity);
                } else {
                    manager.onSmsDenied(activity);
                }
                break;

            case REQUEST_CODE_STORAGE:
                // Below API 23 both storage permissions go to hasPermissions together, and missing
                // ones give an immediate denial.
                if (PermissionUtils.getSdkVersion(activity) < 23) { // M
                    if (!PermissionUtils.hasPermissions(activity, STORAGE_PERMISSIONS)) {
                        manager.onStorageDenied(activity);
                        return;
                    }
                }
                // grantResults holds one entry per requested permission, two here, so the granted
                // branch depends on isAllGranted accepting both entries.
                if (PermissionUtils.isAllGranted(grantResults)) {
                    manager.onStorageGranted();
                } else if (!PermissionUtils.shouldShowRationale(activity, STORAGE_PERMISSIONS)) {
                    manager.showStorageRationale(activity);
                } else {
                    manager.onStorageDenied(activity);
                }
                break;
        }
    }
}
