package com.soldaren.ringtone.show.notifer;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ringtone.activity.WelcomeActivity;
import com.soldaren.ui.search.SearchActivity;
import com.soldaren.util.PrefsUtils;
import com.soldaren.wallpaper.LiveWallpaperService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily notifier as the app runs it: config from the server stand-in, the reminder's hours, what a tap opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotifierTest {
    private static final TimeZone ZONE = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /** Each test is a fresh process: no prefs cached from an earlier test's app, no config read yet. */
    @Before
    public void freshProcess() throws Exception {
        for (String name : new String[]{"prefs", "editor", "appContext"}) {
            Field field = PrefsUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String name : new String[]{"wakeConfig", "pushConfig"}) {
            Field field = NotifierConfiguration.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(NotifierConfiguration.getInstance(), null);
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void wallpaperSchedulerFetchesConfigAndRemindsOnlyInsideItsHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        localHour(8);   // the scheduler fetches the config at 7, 8, 14 and 15 o'clock
        Robolectric.buildService(LiveWallpaperService.class).create();
        File config = new File(app.getFilesDir(), "notifier_config.json");
        for (int minute = 0; minute < 200 && !config.isFile(); minute++) {   // its first tick comes in 60 to 180 minutes
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            Thread.sleep(20);
        }
        waitFor(config);
        String served = new String(Files.readAllBytes(new File("stubs/server-data/cdn/ringv1/config/notifier_config.json").toPath()), StandardCharsets.UTF_8);
        assertEquals(served, new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));

        localHour(11);  // wake config hours 8 and 15: 6 to 9 and 13 to 16
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS);
        assertEquals(0, notifications().size());

        localHour(8);
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS);
        Notification shown = notifications().get(0);
        assertEquals("来电嗨嗨", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("来电嗨嗨更新了一些有趣的来电视频，快打开应用试试吧", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        FrameLayout shade = new FrameLayout(app);
        shade.addView(Notification.Builder.recoverBuilder(app, shown).createContentView().apply(app, shade));
        shade.measure(720 | 1 << 30, 160 | 1 << 30);
        shade.layout(0, 0, 720, 160);
        AppStart.shot(shade, "notifier-reminder");

        Intent opened = tap(shown).get(0);
        assertEquals(WelcomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("open_from_notification", false));
    }

    @Test
    public void openingTheAppHoldsBackTheReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        AppStart.launch();
        ShadowLooper.idleMainLooper();
        assertTrue(NotifierActionRecord.getEnableTime(app) >= before);

        broadcast(NotifierBroadcastReceiver.ACTION_DOWNLOAD_CONFIG);
        waitFor(new File(app.getFilesDir(), "notifier_config.json"));
        localHour(8);
        broadcast(NotifierBroadcastReceiver.ACTION_SEND_NOTIFIER);
        assertEquals(0, notifications().size());
    }

    @Test
    public void pushAndDailyNoticeOpenSearchOnTheirParamOrTheWebPageOverTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushConfig push = new PushConfig();
        push.setVersion(3);
        push.setAction("search");
        push.setParam("星空");
        push.setDesc("星空来电视频上新了");
        push.setDate(new SimpleDateFormat("yyyyMMddHH").format(new Date()));
        new PushNotifier(push, NotifierBroadcastReceiver.FROM_PUSH).sendNotification(app);
        new PushNotifier(push, NotifierBroadcastReceiver.FROM_PUSH).sendNotification(app);   // shown once a version
        assertEquals(1, notifications().size());

        List<Intent> opened = tap(notifications().get(0));
        assertEquals(RingToneMelnodexActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(SearchActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("星空", opened.get(1).getStringExtra("notify_param"));
        AppStart.hostBoundServices(com.soldaren.player.PlayerService.class, com.soldaren.ringtone.phonecall.incallui.service.VideoDataService.class);
        Robolectric.buildActivity(RingToneMelnodexActivity.class, opened.get(0)).setup();
        Activity search = Robolectric.buildActivity(SearchActivity.class, opened.get(1)).setup().get();
        for (int i = 0; i < 30; i++) {   // the search is answered on a network thread
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        AppStart.shot(search, "notifier-search");
        assertTrue(search.findViewById(R.id.vp_search_result).isShown());   // over the hot words, which stay unhidden beneath
        RecyclerView videos = search.findViewById(R.id.fragment_video_home_rv);
        assertEquals(1, videos.getChildCount());
        assertEquals("星空来电", ((TextView) videos.getChildAt(0).findViewById(R.id.item_video_home_title)).getText().toString());

        push.setVersion(4);   // a newer push opens a web page over the main screen
        push.setAction("webview");
        push.setParam("http://main.example/share/index.php");
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        new PushNotifier(push, NotifierBroadcastReceiver.FROM_PUSH).sendNotification(app);
        opened = tap(notifications().get(0));
        assertEquals(RingToneMelnodexActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(CommonWebActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("http://main.example/share/index.php", opened.get(1).getStringExtra("url"));

        // the daily notice of a stored wake config opens search on that config's param too
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        String wake = "{\"wake_config\":{\"call_interval\":0,\"time0\":8,\"action\":\"search\",\"param\":\"纸飞机\"}}";
        Files.write(new File(app.getFilesDir(), "notifier_config.json").toPath(), wake.getBytes(StandardCharsets.UTF_8));
        localHour(8);
        broadcast(NotifierBroadcastReceiver.ACTION_SEND_NOTIFIER);
        opened = tap(notifications().get(0));
        assertEquals(SearchActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals("纸飞机", opened.get(1).getStringExtra("notify_param"));
    }

    /** Sets the default time zone so that the local hour is now the given one. */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (hour - utcHour + 36) % 24 - 12)));
    }

    private static void broadcast(String action) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, NotifierBroadcastReceiver.class)));
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.isFile(); i++) Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertTrue(file.getPath(), file.isFile());
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> pushed = new java.util.ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("duoshow_push_channel_id".equals(n.getChannelId())) pushed.add(n);
        }
        return pushed;
    }

    /** Sends the notification's content intent as the shade does and returns the activities it starts. */
    private static List<Intent> tap(Notification notification) throws PendingIntent.CanceledException {
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        List<Intent> started = new java.util.ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(0, next);
        return started;
    }
}
