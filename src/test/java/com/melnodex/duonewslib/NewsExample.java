package com.melnodex.duonewslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.duonewslib.ui.fragment.DuoNewsFragment;
import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.util.AppProxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/**
 * The news library's short example: a host app's part and no more. The host loads its hot words
 * (which its AdProvider, AppProxy, hands on; ads are off), initialises the library with that provider
 * and shows DuoNewsFragment in an activity. The server stand-in answers the news API. It opens the
 * news tabs, scrolls for more, searches and opens an item, and writes a PNG of each screen it
 * reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class NewsExample {

    /** The host's activity: DuoNewsFragment is its content. */
    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.container);
            setContentView(content);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, new DuoNewsFragment()).commit();
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void example() throws Exception {
        ShadowLog.stream = System.out;
        Activity host = show();
        RecyclerView list = waitForNews(host);
        AppStart.shot(host, "news-1-tabs");

        int shown = list.getAdapter().getItemCount();
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() > shown);
        AppStart.shot(host, "news-2-more");

        ((TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitForNews(host);
        AppStart.shot(host, "news-2-video-tab");
        ((TabLayout) host.findViewById(R.id.tab_layout)).getTabAt(0).select();
        idle();

        Activity search = open(host, host.findViewById(R.id.ddl_search_entry));
        AppStart.shot(search, "news-3-hot-words");
        ((EditText) search.findViewById(R.id.ddl_search_input)).setText("手机");
        tap(search.findViewById(R.id.ddl_search_button));
        waitFor(() -> texts(search.findViewById(R.id.ddl_search_container)).size() > 2);
        AppStart.shot(search, "news-4-search");

        scrollToStart(list);
        Activity detail = open(host, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.clickArea));
        AppStart.shot(detail, "news-5-detail");
    }

    /** The host's part: its hot words, the library's init with its AdProvider, the fragment shown. */
    public static Activity show() throws Exception {
        ModMgr.getSearchMgr();
        DuoNewsLib.getInstance().init(RuntimeEnvironment.getApplication(),
                new NewsConfig.Builder().setAdProvider(new AppProxy()).build());
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        idle();
        return host;
    }

    /** Waits for the first tab's news items. */
    public static RecyclerView waitForNews(Activity host) throws Exception {
        waitFor(() -> newsList(host) != null && newsList(host).getAdapter().getItemCount() > 1);
        return newsList(host);
    }

    /** The news list of the tab on screen. */
    public static RecyclerView newsList(Activity host) {
        List<View> found = new ArrayList<>();
        collect(host.getWindow().getDecorView(), R.id.newsRecyclerView, found);
        for (View v : found) {
            if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
                return (RecyclerView) v;
            }
        }
        return null;
    }

    /** Taps the view and starts the activity it asked for, as the system does. */
    public static Activity open(Activity from, View tap) throws Exception {
        tap(tap);
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return opened;
    }

    public static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    public static void scrollToStart(RecyclerView list) throws Exception {
        list.scrollToPosition(0);
        idle();
    }

    /** Runs the main thread until the condition holds, while the requests run on their threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            idle();
            Thread.sleep(25);
        }
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The texts on screen under root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static void collect(View root, int id, List<View> out) {
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
    }
}
