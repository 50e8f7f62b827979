package com.soldaren.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.AppStart;
import com.soldaren.stub.server.StubServer;
import com.soldaren.ui.cailing.TestCtcc;
import com.soldaren.ui.video.VideoPlayActivity;
import com.soldaren.ui.video.VideoTabTest;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.PlayerServiceHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static com.soldaren.ringtone.AppStart.tap;
import static com.soldaren.ringtone.AppStart.tapItem;

/** Search from the main screen, with the server stand-in answering from its data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest {

    /** The stand-in on a copy of its data with enough rows that match "翻页" for a second page of rings and of videos. */
    @BeforeClass
    public static void startServer() throws Exception {
        Path data = AppStart.dataCopy();
        StringBuilder rings = new StringBuilder(), videos = new StringBuilder();
        for (int i = 1; i <= 26; i++) {
            rings.append(7000 + i).append("\t翻页铃声").append(i).append("\tLake\t503\t1\t").append(i).append("\t3.0\t-\t/ring/1004.mp3\t8\n");
            videos.append(8000 + i).append("\t翻页视频").append(i).append("\tLake\t9003\t-\t-\t/video/2003.mp4\t/img/v2003.png\t0.5625\t").append(i).append('\n');
        }
        Files.write(data.resolve("rings.txt"), rings.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        Files.write(data.resolve("videos.txt"), videos.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        StubServer server = new StubServer(data.toFile());
        server.start(0);
        server.useAsProxy();
    }

    @Test
    public void searchShowsServerHotWordsAndATappedOneSearches() throws Exception {
        Activity search = openSearch();
        AppStart.shot(search, "search-hotwords");
        GridView grid = search.findViewById(R.id.hotKeywordGrid);
        assertTrue(grid.isShown());
        List<String> shown = texts(grid);
        assertEquals("[1, 星空来电, 2, 海浪, 3, 晨光, 4, 雨夜]", shown.subList(0, 8).toString());   // most played videos first
        tapItem(grid, grid.getChildAt(2), 2);
        idle(3);
        assertTrue(texts(search.findViewById(R.id.vp_search_result)).contains("晨光"));
    }

    @Test
    public void typingShowsSuggestions() throws Exception {
        Activity search = searchFromPush("雨夜");   // typed over the pushed word's results
        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        input.setText("晨");
        idle(2);
        assertTrue(input.isPopupShowing());
        assertEquals("[清晨铃声, 晨光]", items(input.getAdapter()).toString());
        AppStart.shot(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "search-suggestions");
    }

    @Test
    public void pushedWordListsOnlyMatchingVideosAndRings() throws Exception {
        Activity search = searchFromPush("小溪");
        AppStart.shot(search, "search-result-videos");
        assertEquals("[星空来电, 雨夜]", names(videoPage(search)));   // artist 小溪
        pager(search).setCurrentItem(1);
        idle(1);
        AppStart.shot(search, "search-result-rings");
        assertEquals("[清晨铃声, 来电提示]", names(ringPage(search)));

        type(search, "bell");   // a name, any case
        assertEquals("[Morning Bell]", names(ringPage(search)));
        assertEquals("[]", names(videoPage(search)));
    }

    @Test
    public void nextPageLoadsOnBothPages() throws Exception {
        Activity search = searchFromPush("翻页");
        RecyclerView videos = videoPage(search);
        assertEquals(25, videos.getAdapter().getItemCount());
        videos.smoothScrollToPosition(24);
        idle(3);
        assertEquals(26, videos.getAdapter().getItemCount());

        pager(search).setCurrentItem(1);
        idle(1);
        ListView rings = ringPage(search);
        assertEquals(25, rows(rings));
        rings.smoothScrollToPosition(rings.getCount() - 1);
        idle(3);
        assertEquals(26, rows(rings));
    }

    @Test
    public void wordThatMatchesNothingShowsEmptyLists() throws Exception {
        Activity search = searchFromPush("无此铃声");
        AppStart.shot(search, "search-result-empty");
        assertEquals(0, videoPage(search).getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.list_loading_view).getVisibility());
        pager(search).setCurrentItem(1);
        idle(1);
        assertEquals(0, rows(ringPage(search)));   // no loading or failure row either
    }

    @Test
    public void tappedRingPlaysAndTappedVideoOpensPlayer() throws Exception {
        Activity search = searchFromPush("小溪");
        RecyclerView videos = videoPage(search);
        tap(videos.getChildAt(1));
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("select_pos", -1));
        assertEquals("search", player.getStringExtra("from"));
        Activity playing = VideoTabTest.play(player);
        AppStart.shot(playing, "search-video-play");
        View page = VideoTabTest.currentPage(playing);
        assertTrue(texts(page).toString(), texts(page).contains("雨夜"));
        assertEquals(View.GONE, page.findViewById(R.id.video_cover_img).getVisibility());   // its first frame shown

        pager(search).setCurrentItem(1);
        idle(1);
        ListView rings = ringPage(search);
        int row = rings.getHeaderViewsCount() + 1;
        tapItem(rings, rings.getChildAt(row), row);
        idle(3);
        PlayerService service = PlayerServiceHolder.getInstance().getPlayerService();
        assertEquals("来电提示", service.getCurrentRing().name);
        assertEquals(PlayerService.STATUS_PLAYING, service.getPlayStatus());
    }

    @Test
    public void searchedWordIsInHistoryOnNextOpen() throws Exception {
        Activity search = openSearch();
        type(search, "海浪");
        tap(search.findViewById(R.id.backButton));   // results -> hot words
        idle(1);
        tap(search.findViewById(R.id.backButton));   // closes
        assertTrue(search.isFinishing());

        search = openSearch();
        AutoCompleteTextView input = search.findViewById(R.id.search_input);
        tap(input);
        idle(1);
        assertTrue(input.isPopupShowing());
        assertEquals("[海浪, 雨夜, 清空搜索历史]", items(input.getAdapter()).toString());   // the typed word, then the pushed one
    }

    @Test
    public void hiddenCommandsRunInsteadOfASearch() throws Exception {
        Activity search = openSearch();
        type(search, "*#06#testctcc");
        assertEquals(TestCtcc.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        type(search, "*#06#getinstallsrc");
        assertEquals(PhoneUtil.getInstallSource(), ShadowToast.getTextOfLatestToast());
        try {
            type(search, "*#06#debug");
            assertTrue(Logger.logToFile);
        } finally {
            Logger.logToFile = false;
        }
        assertTrue(search.findViewById(R.id.hotKeywordGrid).isShown());   // no search ran
    }

    // --- the host and the user's taps ---

    /** The device (storage mounted, every media source known), then the launcher and the privacy dialog agreed. */
    static Activity enterMain() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity main = AppStart.agreeAndEnter(AppStart.launch());
        idle(1);
        return main;
    }

    /** Search as a user reaches it (the code hides the main screen's own search controls): opened by a push on a
     *  word, then back from its results to the hot words, the word cleared. */
    static Activity openSearch() throws Exception {
        Activity search = searchFromPush("雨夜");
        tap(search.findViewById(R.id.backButton));   // results -> hot words
        tap(search.findViewById(R.id.clear_edit_text));
        idle(1);
        return search;
    }

    static Activity main;

    static Activity searchFromPush(String word) throws Exception {
        main = enterMain();
        return pushSearch(main, word);
    }

    /** A pushed search (action=search) handed to the running main screen, which opens search on the word. */
    public static Activity pushSearch(Activity main, String word) throws Exception {
        Intent push = new Intent(main, main.getClass()).putExtra("action", "search").putExtra("para", word)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(main, push);   // as the system does for a single-top activity on top
        idle(2);
        Activity search = next(main);
        idle(2);
        return search;
    }

    /** Types the word and, once the suggestions show, taps the search button. */
    static void type(Activity search, String word) throws Exception {
        ((TextView) search.findViewById(R.id.search_input)).setText(word);
        idle(1);
        tap(search.findViewById(R.id.search_button));
        idle(3);
    }

    static ViewPager pager(Activity search) {
        return search.findViewById(R.id.vp_search_result);
    }

    static RecyclerView videoPage(Activity search) {
        return search.findViewById(R.id.fragment_video_home_rv);
    }

    static ListView ringPage(Activity search) {
        return search.findViewById(R.id.list_view);
    }

    /** The names on the rows of a result page that are on screen, in order. */
    static String names(ViewGroup page) {
        List<String> out = new ArrayList<>();
        int id = page instanceof ListView ? R.id.item_song_name : R.id.item_video_home_title;
        for (int i = 0; i < page.getChildCount(); i++) {
            View name = page.getChildAt(i).findViewById(id);
            if (name != null) out.add(((TextView) name).getText().toString());
        }
        return out.toString();
    }

    /** The rings in a result list, headers and footer left out. */
    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The activity that the given one started, created as the system would. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle(2);
        return next;
    }

    static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);   // network threads post back to the main looper
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    static List<String> items(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) out.add(String.valueOf(adapter.getItem(i)));
        return out;
    }
}
