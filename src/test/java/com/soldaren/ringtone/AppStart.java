package com.soldaren.ringtone;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.phonecall.incallui.service.VideoDataService;
import com.soldaren.stub.server.StubServer;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, its host here: the Application and the launcher activity
 * named in the manifest, the privacy dialog agreed as a user would, then the main screen and each of
 * its four tabs, with the stand-in for the app's servers running and the proxy setting pointing at
 * it. Writes a PNG of each screen under target/screens and prints the screens reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    public static final int[] TABS = {R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour};

    static StubServer server;

    /** The stand-in for the app's servers, started before the Application and left running. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(new File("stubs/server-data"));
            server.start(0);
            server.useAsProxy();
        }
    }

    /** A copy of the stand-in's data folder, for a test whose stand-in serves data of its own. */
    public static Path dataCopy() throws IOException {
        Path data = Files.createTempDirectory("server-data");
        Path from = Paths.get("stubs/server-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to); else Files.copy(f, to);
            }
        }
        return data;
    }

    /** The running stand-in, for tests that check what the app sent it. */
    public static StubServer server() {
        return server;
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Activity welcome = launch();
        shot(welcome, "1-welcome");
        Activity main = agreeAndEnter(welcome);
        for (int i = 0; i < TABS.length; i++) {
            tap(main.findViewById(TABS[i]));
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            shot(main, "2-main-tab" + (i + 1));
        }
    }

    /** Starts the manifest's launcher activity, as the launcher does, on a device with its storage mounted. */
    public static Activity launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        hostBoundServices(PlayerService.class, VideoDataService.class, FileDownloadService.SeparateProcessService.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** As the system does for bindService: the app's own service is created and its binder handed over. */
    @SafeVarargs
    public static void hostBoundServices(Class<? extends Service>... services) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : services) {
            Service service = Robolectric.setupService(c);
            Intent intent = new Intent(app, c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), service.onBind(intent));
        }
    }

    /**
     * Taps the privacy dialog's agree button (first start), allows at the system's dialog the permissions the start
     * asks for (none asked when all are held) and follows the hand-over to the main activity.
     */
    public static Activity agreeAndEnter(Activity welcome) throws Exception {
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {   // only on the first start
            shot(privacy.getWindow().getDecorView(), "1-privacy");
            tap(privacy.findViewById(R.id.sureButton));
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next != null && PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
            answerPermissions(next);
            next = null;
        }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        if (next == null) next = shadowOf(welcome).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return main;
    }

    /** The system's permission dialog that PermissionActivity opens, answered as a user: all it asks allowed but the refused. */
    public static Activity answerPermissions(Intent request, String... refused) {
        Activity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        shadowOf(asking).getNextStartedActivity();   // the system's dialog, answered here, leaves the started list
        shadowOf(asking).getNextStartedActivityForResult();
        System.out.println("reached: the system's permission dialog, asking " + Arrays.toString(asked.requestedPermissions));
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean allowed = !Arrays.asList(refused).contains(asked.requestedPermissions[i]);
            if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return asking;
    }

    /** Taps a view as a user does: only one that the screen shows (it and every parent visible, in a window). */
    public static void tap(View view) {
        org.junit.Assert.assertTrue("not shown: " + view, view != null && view.isShown());
        view.performClick();
    }

    /** Taps a list's row as a user does: only a row that the screen shows. */
    public static boolean tapItem(android.widget.AdapterView<?> list, View row, int position) {
        org.junit.Assert.assertTrue("row not shown: " + position, row != null && row.isShown());
        return list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The SMS the server stand-in sent to the phone, as its inbox shows it: the last code, or null. */
    public static String smsInbox(String phone) {
        return server.getData().smsCode(phone);
    }

    public static void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
        System.out.println("reached: " + activity.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
    }

    public static void shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
