/*
 * Listens to an action executor and shows guide layers while permission steps run. The static
 * lastRect and lastType, set through the setters, say where the hint goes and for which
 * permission. Step 20 picks an overlay, activity or toast display based on what the app may
 * currently do, and onActionFinish hides the display picked last. Displays are created on first
 * use per TYPE and cached until release, which also drops the context. All display work is posted
 * to the main looper, and onResult opens OneKeyPermissionActivity after 500 ms.
 */
package com.dalvevik.accessibility.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalvevik.accessibility.executor.ActionExecutor.ExecutorListener;
import com.dalvevik.accessibility.task.TaskStep;
import com.dalvevik.accessibility.ui.OneKeyPermissionActivity;
import com.dalvevik.accessibility.utils.PermissionChecker2;
import com.dalvevik.accessibility.utils.rom.RomUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * describe：引导界面提示
 **/
public class GuideUi implements ExecutorListener {

    private final String tag = "GuideUi";

    /**
     * Callbacks may arrive on any thread; posting here keeps view work on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Context context;

    /**
     * Each display is attached once, when getDisplay creates it.
     */
    private Map<Integer, GuideDisplay> displayCache = new HashMap<>();

    /**
     * Set only in the step-20 path and read in onActionFinish to hide that display.
     */
    private volatile GuideDisplay activeDisplay;

    /**
     * Static, so every GuideUi sees the last values written through the synchronized setters.
     */
    private static volatile int lastType;

    private static volatile Rect lastRect;

    public static void setLastRect(Rect rect) {
        synchronized (GuideUi.class) {
            lastRect = rect;
        }
    }

    public static void setLastType(int type) {
        synchronized (GuideUi.class) {
            lastType = type;
        }
    }

    public GuideUi(Context context) {
        this.context = context;
    }

    /**
     * 隐藏并销毁所有指导层，清除对 Context 的引用
     **/
    public void release() {
        if (displayCache != null) {
            // Each display is hidden and destroyed, then the cache is cleared so getDisplay would
            // build fresh ones.
            for (Integer key : displayCache.keySet()) {
                GuideDisplay display = displayCache.get(key);
                if (display != null) {
                    display.hide();
                    display.destroy();
                }
            }
            displayCache.clear();
        }
        // With the context null, getDisplay returns null, so runnables still queued show nothing.
        context = null;
        activeDisplay = null;
    }

    private GuideDisplay getDisplay(int type) {
        if (context == null) {
            return null;
        }
        GuideDisplay guideDisplay = displayCache.get(type);
        if (guideDisplay != null) {
            return guideDisplay;
        }
        GuideDisplay desiredDisplay = null;
        switch (type) {
            case GuideDisplay.TYPE_ACTIVITY:
                desiredDisplay = new ActivityGuide();
                break;
            case GuideDisplay.TYPE_OVERLAY:
                desiredDisplay = new GuideOverlay();
                break;
            case GuideDisplay.TYPE_TOAST:
                desiredDisplay = new ToastGuide();
                break;
            // Other types yield null and nothing is cached for them.
            default:
                break;
        }
        if (desiredDisplay != null) {
            // Cached before attach so later calls reuse this instance.
            displayCache.put(type, desiredDisplay);
            desiredDisplay.attach(context);
        }
        return desiredDisplay;
    }

    @Override
    public void onStep(int step) {
        Log.d(tag, "onActionExecute: " + step);
        // Only steps 20 and 114 act; all others are only logged.
        switch (step) {
            case 20:
            case 114:
                if (step == 114) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            GuideDisplay display = getDisplay(GuideDisplay.TYPE_NOTICE);
                            if (display == null) {
                                return;
                            }
                            display.show(lastRect, lastType);
                        }
                    });
                } else {
                    // No guide is shown until a type has been set through setLastType.
                    if (lastType == 0) {
                        return;
                    }
                    int permissionState = PermissionChecker2.checkPermission(context, lastType, 2);
                    // A step whose check returns 3 needs no guide, the same test
                    // PermissionListDialog uses.
                    if (permissionState == 3) {
                        return;
                    }

                    //显示指导层
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            GuideDisplay tempDisplay;
                            // Tries an overlay if the app may draw one, then an activity if it may
                            // start from the background, and falls back to a toast.
                            if (PermissionChecker2.hasOverlayPermission(context)) {
                                tempDisplay = getDisplay(GuideDisplay.TYPE_OVERLAY);
                            } else if (RomUtils.canStartFromBackground(context)) {
                                tempDisplay = getDisplay(GuideDisplay.TYPE_ACTIVITY);
                            } else {
                                tempDisplay = getDisplay(GuideDisplay.TYPE_TOAST);
                            }
                            if (tempDisplay == null) {
                                return;
                            }
                            tempDisplay.show(lastRect, lastType);
                            // Only this path records the active display, so onActionFinish hides
                            // guides shown for step 20.
                            activeDisplay = tempDisplay;
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionStart(TaskStep step) {
        Log.d(tag, "onSinglePermissionFixStart: " + step.toString());
    }

    @Override
    public void onActionFinish(TaskStep rule, boolean successful, int mode) {
        //修复一个权限完毕
        //隐藏指导层
        Log.d(tag, "onSinglePermissionFixed: " + mode);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activeDisplay != null) {
                    // A finish with no prior step-20 display does nothing.
                    activeDisplay.hide();
                }
            }
        });
    }

    @Override
    public void onResult(boolean isAllFixed) {
        Log.d(tag, "onFixFinished: " + isAllFixed);
        //所有权限修复完毕
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //启动APP提示页
                Intent intent = new Intent(context, OneKeyPermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("vivo_guide_ui", 1);
                context.startActivity(intent);
            }
        }, 500);
    }
}
