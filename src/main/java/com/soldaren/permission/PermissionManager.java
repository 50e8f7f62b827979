/*
 * Single enum instance that lets an Activity request one of nine runtime permission groups and
 * hear the outcome through a PermissionCallback. Each request method stores the callback and hands
 * off to PermissionRequester, which either reports at once when the permission is already held or
 * starts the system prompt. The Activity must forward its onRequestPermissionsResult here, so the
 * result is routed by request code to the matching on…Granted, on…Denied or show…Rationale method.
 * The show…Rationale methods open a non-cancelable dialog that leads to the app's settings page.
 */
package com.soldaren.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.soldaren.util.PhoneUtil;
import com.umeng.R;

/**
 * 类功能描述：动态权限管理
 */
public enum PermissionManager {
    /**
     * The only instance, so the callback field below is shared by every caller in the process.
     */
    INS;

    /**
     * One slot for all groups: each request overwrites it, so when two requests overlap, both
     * results are delivered to the callback of the later request. The settings dialog buttons also
     * read this field when clicked, not when the dialog was built.
     */
    private PermissionCallback callback;

    /**
     * Must be called from the Activity's own onRequestPermissionsResult, or prompted requests
     * never reach the callback; routing uses only requestCode and grantResults.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode
            , String[] permissions, int[] grantResults) {
        PermissionRequester.dispatchPermissionResult(
                activity, this, requestCode, grantResults);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // 请求相机权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestCamera(Activity activity,PermissionCallback callback) {
        // The callback is stored before the request, because PermissionRequester calls
        // onCameraGranted right away, inside this call, when the permission is already held.
        this.callback=callback;
        PermissionRequester.requestCameraPermission(activity, this);
    }

    /**
     * A null callback makes the result a no-op instead of throwing.
     */
    void onCameraGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onCameraDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    /**
     * Shows the settings dialog with the group name inserted; for camera the message reads
     * 在设置-应用-<app name>-权限中开启[相机]权限，以正常使用<app name>功能.
     */
    void showCameraRationale(Activity activity) {
        showPermissionDialog(activity,"[相机]");
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // 请求电话权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestPhoneState(Activity activity,PermissionCallback callback) {
        // Same sequence as requestCamera, keyed to the phone-state group.
        this.callback=callback;
        PermissionRequester.requestPhoneStatePermission(
                activity, this);
    }

    void onPhoneStateGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onPhoneStateDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    void showPhoneStateRationale(Activity activity) {
        // Same settings dialog as the camera case, with [电话] as the group name.
        showPermissionDialog(activity,"[电话]");
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // 请求日历权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestCalendar(Activity activity,PermissionCallback callback) {
        // Same sequence as requestCamera, keyed to the calendar group.
        this.callback=callback;
        PermissionRequester.requestCalendarPermission(activity, this);
    }

    void onCalendarGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onCalendarDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    void showCalendarRationale(Activity activity) {
        showPermissionDialog(activity,"[日历]");
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // 请求联系人权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestContacts(Activity activity,PermissionCallback callback) {
        // Same sequence as requestCamera, keyed to the contacts group.
        this.callback=callback;
        PermissionRequester.requestContactsPermission(activity, this);
    }

    void onContactsGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onContactsDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    void showContactsRationale(Activity activity) {
        showPermissionDialog(activity,"[联系人]");
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // 位置权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestLocation(Activity activity,PermissionCallback callback) {
        // Same sequence as requestCamera, keyed to the location group.
        this.callback=callback;
        PermissionRequester.requestLocationPermission(activity, this);
    }

    void onLocationGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onLocationDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    void showLocationRationale(Activity activity) {
        showPermissionDialog(activity,"[位置]");
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // 麦克风权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestAudio(Activity activity,PermissionCallback callback) {
        // Same sequence as requestCamera, keyed to the microphone group.
        this.callback=callback;
        PermissionRequester.requestAudioPermission(activity, this);
    }

    void onAudioGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onAudioDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    void showAudioRationale(Activity activity) {
        showPermissionDialog(activity,"[麦克风]");
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // 传感器权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestSensors(Activity activity,PermissionCallback callback) {
        // Same sequence as requestCamera, keyed to the sensors group.
        this.callback=callback;
        PermissionRequester.requestSensorsPermission(activity, this);
    }

    void onSensorsGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onSensorsDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    void showSensorsRationale(Activity activity) {
        showPermissionDialog(activity,"[传感器]");
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // 短信权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestSms(Activity activity,PermissionCallback callback) {
        // Same sequence as requestCamera, keyed to the SMS group.
        this.callback=callback;
        PermissionRequester.requestSmsPermission(activity, this);
    }

    void onSmsGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onSmsDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    void showSmsRationale(Activity activity) {
        showPermissionDialog(activity,"[短信]");
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    // 存储权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void requestStorage(Activity activity,PermissionCallback callback) {
        // Same sequence as requestCamera, keyed to the storage group, which asks for two
        // permissions at once.
        this.callback=callback;
        PermissionRequester.requestStoragePermission(activity, this);
    }

    void onStorageGranted() {
        if(callback!=null){
            callback.onGranted();
        }
    }

    void onStorageDenied(Activity activity) {
        if(callback!=null){
            callback.onDenied();
        }
    }

    void showStorageRationale(Activity activity) {
        showPermissionDialog(activity,"[存储]");
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // 提示用户去开启权限
    //////////////////////////////////////////////////////////////////////////////////////////
    public void showPermissionDialog(final Activity activity, String name) {

        // Built non-cancelable and not closable by an outside touch, so the user has to pick one
        // of the two buttons, and each of them dismisses the dialog after notifying the callback.
        new PermissionDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("在设置-应用-" + activity.getResources().getString(R.string.app_name)
                        + "-权限中开启" + name+"权限，以正常使用"+activity.getResources().getString(R.string.app_name)+"功能")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details page for this app's package, where the user can
                        // turn the permission on by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", PhoneUtil.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        // startActivity returns without waiting, so onSettingsReturned runs right
                        // after the settings page is launched, before the user comes back from it.
                        if(callback!=null) {
                            callback.onSettingsReturned();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling is reported as onDenied, the same callback a plain denial
                        // gives.
                        if(callback!=null) {
                            callback.onDenied();
                        }
                        dialog.dismiss();
                    }
                })
                .createAndShow();
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // 回调
    //////////////////////////////////////////////////////////////////////////////////////////
    public static abstract class PermissionCallback {
        /**
         * Only onGranted has to be implemented; onDenied and onSettingsReturned are empty by
         * default, so a caller overrides them only when it needs those outcomes.
         */
        public abstract void onGranted();
        public void onDenied(){}
        public void onSettingsReturned(){}
    }
}
