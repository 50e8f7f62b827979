/*
 * A full-screen incoming-call overlay is added directly to the WindowManager. show() attaches it
 * with lazily built window parameters, fills the preview container with the camera view or a
 * placeholder, starts the answer button bouncing, fills in the number, name and avatar from
 * contacts, and starts a hint that a Handler hides about four seconds later. hide() detaches it,
 * clears the container, resets the button and recycles the contact photo. The visible flag makes
 * repeated show or hide calls return early, and it also gates the camera preview start and
 * location updates. Answer and reject taps are forwarded to a CallActionListener.
 */
package com.soldaren.ringtone.show.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.phonecall.ResourceIds;
import com.soldaren.ringtone.phonecall.incallui.CallPreviewController;
import com.soldaren.ringtone.phonecall.incallui.manager.CallManager;
import com.soldaren.ringtone.phonecall.incallui.widget.CallBounceButton;
import com.soldaren.ringtone.util.ContactUtil;
import com.soldaren.ringtone.util.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * @desription 来电界面
 */

public class PhoneCallView extends FrameLayout {
    private final String tag = "PhoneCallView";
    /**
     * Created once in initViews and re-added to the container on each show when the show type is
     * 1.
     */
    private CameraTextureView cameraView;
    private TextView numberView;
    private TextView nameView;
    private TextView locationView;
    private View hintView;
    private ImageView avatarView;
    private CallBounceButton answerButton;

    /**
     * Built on first use and reused for every later show.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private FrameLayout container;
    private CallPreviewController previewController;
    /**
     * Set true right after addView succeeds and false right after removeView succeeds.
     */
    private boolean visible;
    /**
     * The current caller's contact; hide recycles its photo bitmap.
     */
    private ContactUtil.ContactInfo contactInfo;
    /**
     * Handler() binds to the looper of the thread that constructs this view, and it holds the view
     * only weakly.
     */
    private CallTimeoutHandler timeoutHandler = new CallTimeoutHandler(this);
    /**
     * 通话状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
    }

    public static final int STATE_IDLE = 0;//空闲,无来电
    public static final int STATE_SHOWING = 1;//来电中

    private CallActionListener callback;

    public interface CallActionListener {
        void onAnswer();

        void onReject();
    }

    public PhoneCallView(Context context) {
        super(context);
        initViews();
    }

    public void setCallback(CallActionListener callback) {
        this.callback = callback;
    }

    /**
     * Looks up the window service once and caches it. Callers still check for null.
     */
    private WindowManager getWindowManager() {
        if (windowManager == null) {
            Object object = getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager = (WindowManager) object;
        }
        return windowManager;
    }

    private WindowManager.LayoutParams getWindowLayoutParams() {
        // The size and flags are computed at the first show and kept afterwards, so later display
        // changes are not picked up.
        if (layoutParams == null) {
            WindowManager manager = getWindowManager();
            if (manager == null) {
                return null;
            }
            int screenWidth;
            int screenHeight;
            DisplayMetrics outMetrics = new DisplayMetrics();
            Display display = manager.getDefaultDisplay();
            // getRealMetrics, available from API 17, includes the system bar areas. Older releases
            // fall back to getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(outMetrics);
            } else {
                display.getMetrics(outMetrics);
            }

            screenWidth = outMetrics.widthPixels;
            screenHeight = outMetrics.heightPixels;
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            // 设置悬浮窗的长得宽
            layoutParams.width = screenWidth < screenHeight ? screenWidth : screenHeight;
            layoutParams.height = screenHeight > screenWidth ? screenHeight : screenWidth;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // Android O and later need TYPE_APPLICATION_OVERLAY for app overlays, and older
            // releases use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Both flag sets wake the screen, show over the lock screen, keep the screen on
                // and stay unfocusable, so key input keeps going to the window beneath. KitKat and
                // later also make the status and navigation bars translucent.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                layoutParams.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
        }
        return layoutParams;
    }

    private void initViews() {
        cameraView = new CameraTextureView(getContext());
        cameraView.setCameraTextureListener(new CameraTextureView.PreviewCallback() {
            @Override
            public void onPreviewReady() {
                // The preview starts only if the overlay is still shown when the surface is ready,
                // so a surface that arrives after hide does not start the camera.
                if (visible) {
                    cameraView.startPreview();
                }
            }
        });
        // Inflating with attachToRoot true returns this view, so the lookups below search its new
        // children.
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.phoneCallView, this, true);
        numberView = (TextView) view.findViewById(ResourceIds.IdIds.numberText);
        locationView = (TextView) view.findViewById(ResourceIds.IdIds.locationText);
        nameView = (TextView) view.findViewById(ResourceIds.IdIds.nameText);
        hintView = view.findViewById(ResourceIds.IdIds.hintLayout);
        View hang = view.findViewById(ResourceIds.IdIds.hangButton);
        // The hang button only hides the overlay and does not call the listener's onReject.
        hang.setOnClickListener(v -> hide());
        container = (FrameLayout) view.findViewById(ResourceIds.IdIds.previewContainer);
        previewController = new CallPreviewController(getContext(), container);
        answerButton = (CallBounceButton) view.findViewById(ResourceIds.IdIds.callButton);
        View topView = view.findViewById(ResourceIds.IdIds.topLayout);
        // Padding by the status bar height keeps the top content clear, because the window is laid
        // out under the status bar.
        topView.setPadding(0, getStatusBarHeight(), 0, 0);
        avatarView = (ImageView) view.findViewById(ResourceIds.IdIds.avatarImage);
        answerButton.setOnCallButtonClickListener(new CallBounceButton.OnCallButtonClickListener() {
            @Override
            public void onAnswer() {
                // Answering swaps the location text for a fixed unknown-location string before
                // notifying the listener.
                showUnknownLocation();
                if (callback != null) {
                    callback.onAnswer();
                }
            }

            @Override
            public void onReject() {
                if (callback != null) {
                    callback.onReject();
                }
            }
        });
    }

    private void showUnknownLocation() {
        if (locationView != null) {
            locationView.setText("未知归属地");
        }
    }

    /**
     * 设置手机归属地名
     */
    public void setPhoneLocation(String location) {
        // Ignored while hidden or for empty text, so the earlier location text stays on screen.
        if (!visible) {
            return;
        }
        if (TextUtils.isEmpty(location)) {
            return;
        }
        if (locationView != null) {
            locationView.setText(location);
        }
    }

    public void show(String number, int state) {
        if (visible) {
            return;
        }
        // If the preview controller is not available, the overlay is not shown at all.
        if (!previewController.isAvailable()) {
            return;
        }
        try {
            WindowManager manager = getWindowManager();
            WindowManager.LayoutParams params = getWindowLayoutParams();
            if (manager == null || params == null) {
                LogUtil.debug(tag, "show: fail");
                return;
            }
            // If addView throws, the catch logs it and visible stays false, so a later show can
            // try again.
            manager.addView(this, params);
            visible = true;
            // Clearing first stops the reused cameraView from being added twice, since adding a
            // view that already has a parent throws.
            container.removeAllViews();
            if (CallManager.getInstance().getShowType() == 1) {
                container.addView(cameraView);
            } else {
                previewController.showPlaceholder();
            }
            answerButton.startBounce();
            //设置来电号码
            setIncomingNumber(number);
            // Shows the hint and starts its countdown.
            startTimeout();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(tag, "show: exception");
        }
    }

    private void startTimeout() {
        showHintView();
        timeoutHandler.start();
    }

    private void updateContactInfo(String number, String raw) {
        // Tries the formatted number first and then the raw input. With no match, or a contact
        // with an empty name, a fixed unknown-number label is shown, and the default avatar is
        // used when there is no photo.
        contactInfo = ContactUtil.findContactByNumber(getContext(), number);
        if (contactInfo == null) {
            contactInfo = ContactUtil.findContactByNumber(getContext(), raw);
        }
        if (contactInfo == null) {
            nameView.setText("陌生号码");
            avatarView.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
        } else {
            if (TextUtils.isEmpty(contactInfo.name)) {
                nameView.setText("陌生号码");
            } else {
                nameView.setText(contactInfo.name);
            }
            if (contactInfo.photo != null) {
                avatarView.setImageBitmap(contactInfo.photo);
            } else {
                avatarView.setImageResource(ResourceIds.DrawableIds.defaultAvatar);
            }
        }
    }

    public void hide() {
        // Returns at once when the overlay is not shown.
        if (!visible) {
            return;
        }
        try {
            WindowManager manager = getWindowManager();
            if (manager == null) {
                return;
            }
            manager.removeView(this);
            visible = false;
            container.removeAllViews();
            answerButton.reset();

            // The photo is recycled only after the view is detached, and contactInfo is cleared
            // only when it had a photo.
            if (contactInfo != null && contactInfo.photo != null) {
                contactInfo.photo.recycle();
                contactInfo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when removal throws, so the pending countdown messages are still cancelled.
        hideHintView();

    }

    public boolean isVisible() {
        return visible;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen by name. getIdentifier gives 0 when it
        // is absent, which leaves the height at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置传过来的号码
     */
    public void setIncomingNumber(String number) {
        String formatNumber = formatNumber(number);
        if (TextUtils.isEmpty(formatNumber)) {
            numberView.setText("");
        } else {
            numberView.setText(formatNumber);
        }
        // Passes both forms so the contact lookup can fall back to the unformatted input.
        updateContactInfo(formatNumber, number);
    }

    /**
     * 格式化手机号码
     *
     * @param number 手机号
     */
    private String formatNumber(String number) {
        // A 14-character input first loses its first three characters, always leaving 11:
        // +8613812345678 becomes 13812345678. Eleven characters get spaces after indexes 2 and 6,
        // giving 138 1234 5678. Any other length is returned unchanged, and a null input throws
        // inside the try and comes back as null.
        try {
            String origin = number;
            if (origin.length() == 14) {//去掉国家编码
                origin = origin.substring(3);
            }
            if (origin.length() == 11) {
                char[] chars = origin.toCharArray();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < chars.length; i++) {
                    builder.append(chars[i]);
                    if (i == 2 || i == 6) {
                        builder.append(" ");
                    }
                }
                return builder.toString();
            } else {
                return number;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    private void showHintView() {
        if (hintView != null && hintView.getVisibility() == View.GONE) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHintView() {
        // Removing every message stops a countdown still in flight, whether this is called from
        // hide or from the final tick.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Counts down the hint's display time with delayed messages, one per second.
     */
    private static class CallTimeoutHandler extends Handler {

        private final int messageType = 1;
        private WeakReference<PhoneCallView> viewRef;

        private CallTimeoutHandler(PhoneCallView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // arg1 rises from 0 to 4, one message a second. When the message with arg1 4 arrives,
            // about four seconds after start, the hint is hidden.
            if (message.what == messageType && message.arg1 < 4) {
                Message m = Message.obtain();
                m.arg1 = message.arg1 + 1;
                m.what = messageType;
                sendMessageDelayed(m, 1000);
            } else {
                // The weak reference lets the view be collected. If it already has been, the final
                // tick does nothing.
                PhoneCallView view = viewRef.get();
                if (view != null) {
                    view.hideHintView();
                }
            }
        }

        private void start() {
            // The first tick is sent immediately with arg1 set to 0.
            Message message = Message.obtain();
            message.arg1 = 0;
            message.what = messageType;
            sendMessage(message);
        }
    }
}
