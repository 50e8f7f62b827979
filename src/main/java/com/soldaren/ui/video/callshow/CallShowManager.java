/*
 * Keeps the call-show settings (video path, id, aspect ratio, on/off switch and show type) in
 * preferences and forwards them to VideoDataService through a bound binder. Each public setter
 * writes preferences first, then calls bindService, then sends a one-way transact only if a binder
 * is already held. Binding finishes asynchronously, so the first call usually finds no binder;
 * onServiceConnected then replays the saved video settings with code 1. A service disconnect
 * clears the binder and rebinds. detectBrand sets the deviceBrand field and isEnabledForDevice
 * reads it.
 */
package com.soldaren.ui.video.callshow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.phonecall.incallui.service.VideoDataService;
import com.soldaren.ui.video.permission.PermissionUtils;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.RomUtil;
import com.soldaren.util.AppConfig;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 来电秀管理类。管理来电秀的开关和主题切换，是VideoDataService的辅助类，要确保VideoDataService的运行状态。
 */
public class CallShowManager {

    /**
     * Remote end of VideoDataService. It is null until onServiceConnected runs and again after a
     * disconnect, so every send checks it first.
     */
    private IBinder binder;
    private Context context;
    /**
     * Brand tag that isEnabledForDevice looks for in the remote config list. It keeps this default
     * until detectBrand recognises the ROM.
     */
    private String deviceBrand = "unknow";
    private Boolean available;

    private CallShowManager() {
        context = RingDDApp.getContext();
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen once even across threads.
     */
    private static class InstanceHolder{
        private static CallShowManager instance = new CallShowManager();
    }

    public static CallShowManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns at once when a binder is already held. Otherwise it starts an asynchronous bind, so
     * the binder field is still null when this method returns.
     */
    private void bindService() {
        if (binder != null) {
            return;
        }
        if (context == null) {
            return;
        }

        // 不支持的设备不绑定
        if (!isSupported()) {
            return;
        }

        Intent service = new Intent(context, VideoDataService.class);
        context.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder s) {
                binder = s;

                // Replays the persisted settings in the same order as code 1 in updateVideo: path,
                // id, aspect float, switch int, type int.
                String path = PrefsUtils.getString(context, "video_path");
                String id = PrefsUtils.getString(context, "video_id");
                float ratio = PrefsUtils.getFloat(context, "video_aspect", 0f);
                int switchVal = PrefsUtils.getBoolean(context, "call_show_switch", false) ? 1 : 0;
                int type = PrefsUtils.getInt(context, "call_show_type", 0);
                // Nothing is replayed when no video path was ever saved, so a switch or type
                // stored before any video is not pushed on connect.
                if (!StringUtils.isEmpty(path))
                {
                    Parcel data = Parcel.obtain();
                    data.writeString(path);
                    data.writeString(id);
                    data.writeFloat(ratio);
                    data.writeInt(switchVal);
                    data.writeInt(type);
                    try
                    {
                        // One-way call with a null reply parcel: it returns without waiting for
                        // the service and gives no result back.
                        binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                    }
                    catch (RemoteException e){
                        e.printStackTrace();
                    }
                    data.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                binder = null;
                bindService();
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * 设置视频来电秀时调用，同时打开总开关并将类型设为0
     */
    public void updateVideo(String path, float aspect, String videoId) {
        if (!isSupported()) {
            return;
        }
        // 先持久化，不管VideoDataService是不是在运行
        PrefsUtils.putStringApply(context, "video_path", path);
        PrefsUtils.putStringApply(context, "video_id", videoId);
        PrefsUtils.putFloat(context, "video_aspect", aspect);
        PrefsUtils.putBoolean(context, "call_show_switch", true);
        PrefsUtils.putInt(context, "call_show_type", 0);

        // 绑定service
        bindService();

        // 通过ipc设置
        if (binder != null) {
            // Sends switch 1 and type 0, the values just stored, so the service and preferences
            // agree.
            Parcel data = Parcel.obtain();
            data.writeString(path);
            data.writeString(videoId);
            data.writeFloat(aspect);
            data.writeInt(1);
            data.writeInt(0);
            try
            {
                binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
            }
            catch (RemoteException e){
                e.printStackTrace();
            }
            data.recycle();
        }
    }

    /**
     * 检测设备是否支持来电秀，目前所有设备都视为支持
     *
     * @return true 支持
     */
    public boolean isSupported() {
        return true;
    }

    /**
     * A default dialer wins outright. Otherwise the config list is searched as plain text: for
     * example, list "xiaomi,vivo" with brand "vivo" gives true, and an empty list gives false.
     */
    private boolean isEnabledForDevice() {
        if (PermissionUtils.isDefaultDialer(context)) {
            //认为默认拨号器就支持来电秀
            return true;
        }
        String listString = AppConfig.getInstance().getString("call_show_enable_list");
        if (!StringUtils.isEmpty(listString)) {
            return listString.contains(deviceBrand);
        }

        return false;
    }

    /**
     * 根据ROM记录设备品牌
     *
     * @return true 是小米、vivo或一加
     */
    private boolean detectBrand() {
        // ROMs are checked in this order and the first match sets deviceBrand. With no match, the
        // previous value is left untouched.
        if (RomUtil.isMiui()) {
            deviceBrand = "xiaomi";
            return true;
        } else if (RomUtil.isVivo()) {
            deviceBrand = "vivo";
            return true;
        } else if (RomUtil.isOnePlus()) {
            deviceBrand = "oneplus";
            return true;
        } else {
            return false;
        }
    }

    /**
     * 上报是否存在设置默认拨号器的界面
     */
    private boolean reportDialerStatus() {
        // Below API 23 nothing is reported and false is returned. On ROMs other than these three,
        // the event is skipped, but the return value still tells whether the dialer-change screen
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasDialerChangeActivity(context)) {
                Map<String, String> map = new HashMap<>();
                map.put("isExit", "1");
                if (RomUtil.isMiui()) {
                    MobclickAgent.onEvent(context, "call_show_set_dialer_exist_xiaomi", map);
                } else if (RomUtil.isVivo()) {
                    MobclickAgent.onEvent(context, "call_show_set_dialer_exist_vivo", map);
                } else if (RomUtil.isOnePlus()) {
                    MobclickAgent.onEvent(context, "call_show_set_dialer_exist_oneplus", map);
                }
                return true;
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("isExit", "0");
                // Manufacturer and model, joined as manufacturer-model, are attached only when the
                // screen is absent.
                map.put("device", Build.MANUFACTURER + "-" + Build.MODEL);
                if (RomUtil.isMiui()) {
                    MobclickAgent.onEvent(context, "call_show_set_dialer_exist_xiaomi", map);
                } else if (RomUtil.isVivo()) {
                    MobclickAgent.onEvent(context, "call_show_set_dialer_exist_vivo", map);
                } else if (RomUtil.isOnePlus()) {
                    MobclickAgent.onEvent(context, "call_show_set_dialer_exist_oneplus", map);
                }
            }
        }
        return false;
    }

    /**
     * 设置来电秀打开状态
     * @param on true：打开视频来电秀；false：关闭视频来电秀。
     */
    public void setSwitch(boolean on) {
        // Stored even when the service is not bound. Code 2 carries just this one int.
        PrefsUtils.putBoolean(context, "call_show_switch", on);

        bindService();

        if (binder != null) {
            Parcel data = Parcel.obtain();
            data.writeInt(on ? 1 : 0);
            try
            {
                binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
            }
            catch (RemoteException e){
                e.printStackTrace();
            }
            data.recycle();
        }
    }

    /**
     * 设置来电秀的主题
     * @param type false 来电秀(0)；true 视频铃声(1)
     */
    public void setShowType(boolean type) {
        // True is stored as 1 and false as 0, the values isTypeSet reads back.
        PrefsUtils.putInt(context, "call_show_type", type ? 1 : 0);
        // 同时打开总开关
        PrefsUtils.putBoolean(context, "call_show_switch", true);

        // 绑定service
        bindService();

        // 通过ipc设置
        if (binder != null) {
            Parcel data = Parcel.obtain();
            data.writeInt(1);
            data.writeInt(type ? 1 : 0);
            try
            {
                // Code 3 carries two ints: the switch, then the type as saved above.
                binder.transact(3, data, null, IBinder.FLAG_ONEWAY);
            }
            catch (RemoteException e){
                e.printStackTrace();
            }
            data.recycle();
        }
    }

    /**
     * 来电秀开关总开关的状态
     * @return true：总开关处于打开状态；false：总开关处于关闭状态。
     */
    public boolean isSwitchOn() {
        return PrefsUtils.getBoolean(context, "call_show_switch", false);
    }

    /**
     * 来电秀的主题
     * @return true：主题类型为1；false：主题类型为0
     */
    public boolean isTypeSet() {
        // Any stored value other than 1, including the default 0, reads as false.
        return PrefsUtils.getInt(context, "call_show_type", 0) == 1;
    }
}
