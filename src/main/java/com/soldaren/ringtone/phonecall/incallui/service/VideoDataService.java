package com.soldaren.ringtone.phonecall.incallui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.soldaren.ringtone.phonecall.incallui.manager.CallManager;

/**
 * Receives the call show settings from the app (CallShowManager) and keeps them for the in-call
 * screen. Code 1: video path, id, aspect, switch, type; code 2: switch; code 3: switch, type.
 */
public class VideoDataService extends Service {

    private final IBinder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            CallManager manager = CallManager.getInstance();
            switch (code) {
                case 1:
                    String path = data.readString();
                    String id = data.readString();
                    float aspect = data.readFloat();
                    boolean on = data.readInt() == 1;
                    manager.setVideo(path, id, aspect, on, data.readInt());
                    return true;
                case 2:
                    manager.setSwitch(data.readInt() == 1);
                    return true;
                case 3:
                    boolean switchOn = data.readInt() == 1;
                    manager.setShowType(switchOn, data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
