package com.soldaren.ringtone.show;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ringtone.phonecall.PhoneCallManager;
import com.soldaren.ringtone.phonecall.incallui.InCallActivity;
import com.soldaren.ringtone.show.helper.AboveAPI21NotifyMonitorService;
import com.soldaren.ringtone.show.ui.CameraTextureView;
import com.soldaren.ringtone.show.ui.PhoneCallView;
import com.soldaren.ui.video.callshow.CallShowManager;
import com.soldaren.util.FileUtils;
import com.soldaren.util.StoragePaths;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/**
 * The call show over an incoming call, from what starts it on a device: the phone-state broadcast
 * and the call state, the wake broadcast of the main screen, the keep-alive alarm and the
 * notification listener. The call-show video is set the way the video tab's "set as call show"
 * stores it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = CallShowTest.RecordingTelecomManager.class)
public class CallShowTest {
    private static final String NUMBER = "13800001111";
    private static ServiceController<CallShowService> callShow;

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /** The service goes with its process at the end of each test. */
    @After
    public void stopCallShow() {
        if (callShow != null) {
            callShow.destroy();
            callShow = null;
        }
    }

    @Test
    public void incomingCallShowsVideoAndContactAndHangUpEndsCall() throws Exception {
        String video = enterAndSetCallShowVideo();
        PhoneCallView window = ring();
        VideoView videoView = (VideoView) preview(window);
        assertEquals(video, ((ShadowVideoView) Shadow.extract(videoView)).getVideoPath());
        assertEquals("张三", ((TextView) window.findViewById(R.id.nameText)).getText().toString());
        assertEquals("138 0000 1111", ((TextView) window.findViewById(R.id.numberText)).getText().toString());
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        AppStart.shot(window, "call-show-incoming");

        tapCallButton(window, R.drawable.slide_button_icon);
        assertEquals(1, RecordingTelecomManager.ended);
        assertEquals(0, RecordingTelecomManager.accepted);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void answerAcceptsCallAndTipReturnsToInCallScreen() throws Exception {
        enterAndSetCallShowVideo();
        PhoneCallView window = ring();
        tapCallButton(window, R.drawable.answer_button_icon);
        assertEquals(1, RecordingTelecomManager.accepted);
        assertEquals(0, RecordingTelecomManager.ended);
        assertTrue(windows().isEmpty());

        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        List<View> tips = windows();
        assertEquals(1, tips.size());
        AppStart.shot(tips.get(0), "call-show-tip");
        tap(tips.get(0));
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), back.getComponent().getClassName());
        Activity inCall = Robolectric.buildActivity(InCallActivity.class, back).setup().get();
        assertTrue(inCall.isFinishing());

        callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void switchOffShowsNoWindow() throws Exception {
        enterAndSetCallShowVideo();
        CallShowManager.getInstance().setSwitch(false);
        idle();
        ringPhone();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void transparentTypeShowsCameraUntilRestoredAndWindowGoesWhenCallEnds() throws Exception {
        enterAndSetCallShowVideo();
        CallShowManager.getInstance().setShowType(true);
        idle();
        PhoneCallView window = ring();
        assertTrue(preview(window) instanceof CameraTextureView);
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(windows().isEmpty());

        CallShowManager.getInstance().setShowType(false);
        idle();
        assertTrue(preview(ring()) instanceof VideoView);
    }

    @Test
    public void keepLiveAlarmAndNotificationListenerWakeCallShow() throws Exception {
        AppStart.agreeAndEnter(AppStart.launch());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm wake = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.soldaren.incallhh.wakeme".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                wake = alarm;
            }
        }
        assertNotNull(wake);
        alarms.fireAlarm(wake);
        idle();
        assertEquals(CallShowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AboveAPI21NotifyMonitorService listener = Robolectric.setupService(AboveAPI21NotifyMonitorService.class);
        listener.onListenerConnected();
        idle();
        assertEquals(CallShowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        List<String> posted = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                posted.add(intent.getStringExtra("package"));
            }
        }, new IntentFilter("Msg"));
        listener.onNotificationPosted(new StatusBarNotification("com.tencent.mm", "com.tencent.mm", 1, null,
                0, 0, 0, new Notification(), UserHandle.getUserHandleForUid(0), 0));
        idle();
        assertEquals(Collections.singletonList("com.tencent.mm"), posted);
    }

    /** Launches the app and sets a call-show video as VideoPlayActivity does: copied to the call-show file, then updateVideo. */
    private static String enterAndSetCallShowVideo() throws Exception {
        AppStart.agreeAndEnter(AppStart.launch());
        String path = StoragePaths.getDirPath(12) + "default_call_show_video.mp4";
        FileUtils.copyFile(new File("stubs/server-data/cdn/video/2001.mp4"), new File(path));
        CallShowManager.getInstance().updateVideo(path, 0.5625f, "2001");
        idle();
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "张三");
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, NUMBER);
        contact.put(ContactsContract.PhoneLookup.CONTACT_ID, 7);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        return path;
    }

    /** The phone rings from the contact's number; the window the call show puts up. */
    private static PhoneCallView ring() throws Exception {
        ringPhone();
        List<View> shown = windows();
        assertEquals(1, shown.size());
        return (PhoneCallView) shown.get(0);
    }

    /**
     * The call state turns to ringing and the phone-state broadcast goes out; the system then runs
     * the service that the app's receiver started, in the :phonecall process.
     */
    private static void ringPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordingTelecomManager.ended = RecordingTelecomManager.accepted = 0;
        shadowOf(app).clearStartedServices();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CallShowService.class.getName(), started.getComponent().getClassName());
        if (CallShowService.getInstance() == null) {
            startPhoneCallProcess(app);
            callShow = Robolectric.buildService(CallShowService.class, started).create().startCommand(0, 1);
        }
        idle();
    }

    /** Robolectric runs one process: the :phonecall process starts with the Application's onCreate under its name. */
    private static void startPhoneCallProcess(Application app) {
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningAppProcessInfo> main = new ArrayList<>(manager.getRunningAppProcesses());
        shadowOf(manager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":phonecall", Process.myPid(), null)));
        app.onCreate();
        shadowOf(manager).setProcesses(main);
        assertNotNull(PhoneCallManager.getContext());
    }

    private static View preview(PhoneCallView window) {
        return ((ViewGroup) window.findViewById(R.id.previewContainer)).getChildAt(0);
    }

    private static void callState(int state) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(state, NUMBER);
        idle();
    }

    /** Taps the call button's answer or reject button, told apart by their icons. */
    private static void tapCallButton(PhoneCallView window, int icon) {
        ViewGroup buttons = window.findViewById(R.id.callButton);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            if (button.getVisibility() == View.VISIBLE && shadowOf(((android.widget.ImageView) button).getDrawable()).getCreatedFromResId() == icon) {
                tap(button);
                idle();
                return;
            }
        }
        throw new AssertionError("no visible button with icon " + icon);
    }

    private static List<View> windows() {
        WindowManager manager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (!(view.getContext() instanceof Activity) && view.getClass().getName().indexOf("DecorView") < 0) {
                views.add(view);
            }
        }
        return views;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The device's TelecomManager as Robolectric runs it, noting the ends and answers asked of it. */
    @Implements(TelecomManager.class)
    public static class RecordingTelecomManager extends ShadowTelecomManager {
        static int ended;
        static int accepted;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }

        @Implementation
        @Override
        protected void acceptRingingCall() {
            accepted++;
        }
    }

    /** The device's contacts, as rows of the phone numbers table. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase database;

        @Override
        public boolean onCreate() {
            database = SQLiteDatabase.create(null);
            database.execSQL("create table phones (display_name text, data1 text, contact_id integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                return null;
            }
            return database.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(database.insert("phones", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
