/*
 * A lazily created singleton that identifies the device ROM as one of the RomType entries by brand
 * name and version pattern, and holds state-change listeners plus a Handler-driven poll. Detection
 * runs in the constructor and the matching type is cached in romType. isSupported reports whether
 * any type matched. addListener only registers listeners when a type was found, ignores duplicates
 * and starts the poll. stopPolling cancels the pending poll and drops all listeners.
 */
package com.dalvevik.accessibility.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalvevik.accessibility.AppContext;
import com.dalvevik.accessibility.utils.rom.RomUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description ROM类型识别及权限状态监听
 */

public class RomMonitor {
    private Context context;
    private Handler handler;
    private Runnable pollTask;
    private boolean running;
    private RomType romType;
    private final CopyOnWriteArrayList<RomStateListener> listeners;

    private RomMonitor() {
        this.context = AppContext.getInstance().getAppContext();
        // The no-argument Handler binds to the Looper of the current thread, so the first
        // getInstance call must come from a thread that has one, or construction fails.
        this.handler = new Handler();
        this.pollTask = new PollTask();
        this.listeners = new CopyOnWriteArrayList<>();
        // The field is still null at this point, so detectRomType performs a full scan instead of
        // returning a cached value.
        this.romType = this.detectRomType();
    }

    public static RomMonitor getInstance() {
        // The holder class is initialised on first access and the JVM runs that initialisation
        // once, so every caller shares the single instance.
        return RomMonitor.InstanceHolder.instance;
    }

    private void startPolling() {
        // The running flag prevents posting the poll task twice; the first run is scheduled 1000
        // ms after polling starts.
        if (this.running) {
            return;
        } else {
            this.running = true;
            this.handler.postDelayed(this.pollTask, 1000L);
        }
    }

    private void stopPolling() {
        if (!this.running) {
            return;
        } else {
            this.running = false;
            this.handler.removeCallbacks(this.pollTask);
            // Locking the list makes the contains-then-add in addListener atomic with this clear,
            // which the CopyOnWriteArrayList alone does not guarantee across the two calls.
            synchronized (this.listeners) {
                this.listeners.clear();
            }
        }
    }

    private void addListener(RomStateListener listener) {
        if (!this.isSupported()) {
            return;
        } else if (listener == null) {
            return;
        } else {
            synchronized (this.listeners) {
                if (this.listeners.contains(listener)) {
                    return;
                }
                this.listeners.add(listener);
                this.startPolling();
            }
        }
    }

    public boolean isSupported() {
        return romType != null;
    }

    public boolean requestPermission(Context context, RomType romType, RomStateListener listener) {
        return false;
    }

    /**
     * A match is cached and reused. When nothing matches, romType stays null, so each later call
     * scans again.
     */
    public RomType detectRomType() {
        if (romType != null) {
            return romType;
        }

        RomUtil.RomInfo romInfo = RomUtil.getRomInfo();

        // Enum declaration order decides ties. For example, a VIVO version "Funtouch OS_3.0"
        // lowercases to "funtouch os_3.0", fails FUNTOUCH_2's 2.[5-9] pattern and matches
        // FUNTOUCH_HEIGHT.
        for (RomType type : RomType.values()) {
            // The name must equal brandName exactly, including case. Only the version is
            // lowercased, and matches requires the whole string to fit the pattern; for example,
            // "v8.5" does not match MIUI's "v8".
            if (romInfo.getName().equals(type.brandName) && romInfo.getVersion().toLowerCase().matches(type.versionPattern)) {
                romType = type;
                break;
            }
        }

        return romType;
    }

    public interface RomStateListener {
        void onStateChanged();
    }

    public static enum RomType {
        MIUI("MIUI", "v8") {
            @Override
            public Intent getPermissionIntent() {
                return null;
            }

            @Override
            public boolean isPermissionGranted() {
                return false;
            }
        },
        FUNTOUCH_2("VIVO", "funtouch os_2\\.[5-9](.*)") {
            @Override
            public Intent getPermissionIntent() {
                return buildComponentIntent("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity");
            }

            @Override
            public boolean isPermissionGranted() {
                return RomUtils.isPermissionGranted();
            }
        },
        FUNTOUCH_HEIGHT("VIVO", "funtouch os_[3-9]\\.[0-9](.*)") {
            @Override
            public Intent getPermissionIntent() {
                return buildComponentIntent("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity");
            }

            @Override
            public boolean isPermissionGranted() {
                return RomUtils.isPermissionGranted();
            }
        },
        EMUI("EMUI", "emotionui_4\\.[1|0](.*)") {
            @Override
            public Intent getPermissionIntent() {
                return null;
            }

            @Override
            public boolean isPermissionGranted() {
                return false;
            }
        };

        public String versionPattern;
        public String brandName;

        RomType(String brandName, String versionPattern) {
            this.versionPattern = versionPattern;
            this.brandName = brandName;
        }

        public abstract Intent getPermissionIntent();

        public abstract boolean isPermissionGranted();

        public static Intent buildComponentIntent(String path, String className) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets the explicit intent be started from a non-Activity
            // context such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(path, className);
            return intent;
        }
    }

    class PollTask implements Runnable {

        @Override
        public void run() {

        }
    }

    private static class InstanceHolder {
        private static RomMonitor instance = new RomMonitor();
    }
}
