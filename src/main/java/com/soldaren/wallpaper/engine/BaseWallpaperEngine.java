/*
 * Base live-wallpaper engine that passes nearly every Engine callback straight on to the framework
 * and adds two features for subclasses. The first is screen-lock tracking. When a subclass returns
 * true from wantsScreenLockEvents, a receiver is registered with the service when the surface is
 * created and removed when it is destroyed. The receiver turns the screen-off, screen-on and
 * user-present broadcasts into the onScreenLock, onScreenUnlock and onScreenOpen hooks. The second
 * is setFixedSize2, which uses reflection on the framework Engine's private fields to give the
 * surface a fixed size and centre it.
 */
package com.soldaren.wallpaper.engine;

import android.app.WallpaperColors;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.soldaren.wallpaper.camera.WallpaperLog;

import java.lang.reflect.Field;

/**
 * 系统壁纸引擎基类
 *
 */

public abstract class BaseWallpaperEngine extends WallpaperService.Engine {

    private final String logTag = "BaseWallpaperEngine";

    protected final WallpaperService service;

    /**
     * 构造方法
     *
     * @param service 系统壁纸Service
     */
    public BaseWallpaperEngine(WallpaperService service) {
        // Engine is an inner class of WallpaperService, so its constructor must be called with the
        // service as the enclosing instance.
        service.super();
        this.service = service;

    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean b) {
        super.onVisibilityChanged(b);
    }

    @Override
    public void onApplyWindowInsets(WindowInsets insets) {
        super.onApplyWindowInsets(insets);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    }

    @Override
    public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        return super.onCommand(action, x, y, z, extras, resultRequested);
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return super.getSurfaceHolder();
    }

    @Override
    public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
        super.onDesiredSizeChanged(desiredWidth, desiredHeight);
    }

    @Override
    public void notifyColorsChanged() {
        super.notifyColorsChanged();
    }

    @Override
    public WallpaperColors onComputeColors() {
        return super.onComputeColors();
    }

    @Override
    public int getDesiredMinimumWidth() {
        return super.getDesiredMinimumWidth();
    }

    @Override
    public int getDesiredMinimumHeight() {
        return super.getDesiredMinimumHeight();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        // Checked on every surface creation. Only subclasses that opt in register the receiver,
        // and onSurfaceDestroyed removes it again.
        if (wantsScreenLockEvents()) {
            registerScreenLockReceiver();
        }
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
    }

    @Override
    public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
        super.onSurfaceRedrawNeeded(holder);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // Runs for every subclass. It does nothing when no receiver was registered, because
        // screenReceiver is then null.
        unregisterScreenLockReceiver();
    }

    @Override
    public void setTouchEventsEnabled(boolean enabled) {
        super.setTouchEventsEnabled(enabled);
    }

    @Override
    public void setOffsetNotificationsEnabled(boolean enabled) {
        super.setOffsetNotificationsEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return super.isVisible();
    }

    @Override
    public boolean isPreview() {
        return super.isPreview();
    }

    /**
     * 修改WallpaperService的Surface大小和gravity
     *
     * @param width  宽
     * @param height 高
     */
    protected void setFixedSize2(int width, int height) {
        WallpaperLog.debug(logTag, "setFixedSize: width = " + width + "  height = "
                + height);
        try {
            Class cls = this.getClass();
            boolean parent = false;
            // Walks up from the runtime class until it reaches WallpaperService.Engine, whose
            // private fields are read below. This class extends Engine, so the walk stops there.
            do {
                // 获取此类或父类
                if (cls.getName().equals(WallpaperService.Engine.class.getName())) {
                    parent = true;
                    break;
                } else {
                    // 是否继续查找父类
                    cls = cls.getSuperclass();
                    parent = cls != null
                            && !cls.getName().equals(Object.class.getName());
                }
            } while (parent);
            // 获取Engine中的mFixedSizeAllowed变量
            Field fixAllow = cls.getDeclaredField("mFixedSizeAllowed");
            // The flag is set before the holder call below, which is the order the code relies on
            // for the fixed size to take effect.
            fixAllow.setAccessible(true);
            // 将Engine中的mFixedSizeAllowed变量的值设置为true
            fixAllow.set(this, true);

            //获取SurfaceHolder
            SurfaceHolder holder = getSurfaceHolder();
            // 修改holder的固定尺寸
            holder.setFixedSize(width, height);

            // mLayout is read from the same Engine class. Changing its gravity to CENTER places
            // the fixed-size surface in the middle of the wallpaper window.
            Field layout = cls.getDeclaredField("mLayout");
            layout.setAccessible(true);
            // 将gravity修改为Gravity.CENTER，使surface居中
            ((WindowManager.LayoutParams) layout.get(this)).gravity = Gravity.CENTER;

        } catch (Exception e) {
            // Any failure, such as a field missing on some platform version, is only logged. Steps
            // done before the failure stay applied, so the size can change while the gravity does
            // not.
            WallpaperLog.error(logTag, "setFixedSize: " + e.getMessage());
        }
    }

    /**
     * Created lazily and cleared on unregister, so a non-null value means a registration is in
     * place.
     */
    private BroadcastReceiver screenReceiver;

    /**
     * 注册接收器
     */
    private void registerScreenLockReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    WallpaperLog.debug(logTag, "registerScreenLockListener : Action = " + action);
                    // Intents can arrive without an action; those are ignored.
                    if (action == null) {
                        return;
                    }
                    if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        onScreenLock();
                    } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        onScreenUnlock();
                    } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        onScreenOpen();
                    }
                }
            };
        }
        // Screen on and off broadcasts only reach receivers registered at runtime, which is why
        // this receiver is registered in code through the service.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        service.registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * 锁屏时的操作
     */
    protected void onScreenLock() {
        WallpaperLog.debug(logTag, "onScreenLock");
    }

    /**
     * 亮屏事件
     */
    protected void onScreenUnlock() {
        WallpaperLog.debug(logTag, "onScreenUnlock");
    }

    /**
     * 用户解锁进入桌面事件
     */
    protected void onScreenOpen() {
        WallpaperLog.debug(logTag, "onScreenOpen");
    }

    /**
     * 取消接收器
     */
    private void unregisterScreenLockReceiver() {
        if (screenReceiver != null) {
            // Nulling the field afterwards lets a later surface creation build and register a
            // fresh receiver, and stops a second destroy from unregistering twice.
            service.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * 需要监听锁屏
     *
     * @return 是否需要锁屏事件
     */
    protected boolean wantsScreenLockEvents() {
        // Off by default; CameraWallpaperEngine overrides this to return true.
        return false;
    }
}
