package com.melnodex.duonewslib;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.duonewslib.bean.NewsBean;
import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;
import com.melnodex.duonewslib.ui.news.NewsAdapter;
import com.melnodex.duonewslib.ui.news.NewsAdapter2;
import com.melnodex.duonewslib.utils.json.JsonParser;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static com.melnodex.duonewslib.NewsExample.open;
import static com.melnodex.duonewslib.NewsExample.show;
import static com.melnodex.duonewslib.NewsExample.texts;
import static com.melnodex.duonewslib.NewsExample.waitFor;
import static com.melnodex.duonewslib.NewsExample.waitForNews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** The news library's jobs, shown by the example's host with the server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class NewsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void tabsShowStandInItemsAndScrollingLoadsMore() throws Exception {
        Activity host = show();
        RecyclerView list = waitForNews(host);
        assertTrue(texts(host.findViewById(R.id.tab_layout)).containsAll(Arrays.asList("推荐", "视频", "娱乐")));
        int items = list.getAdapter().getItemCount() - 1;
        String title = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString();
        assertTrue(title, articles().containsKey(title));

        NewsExample.scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() - 1 > items);
        assertTrue(list.getAdapter().getItemCount() - 1 > items);
    }

    @Test
    public void searchListsItemsWhoseTitleHoldsTheWordAndHotWordsShow() throws Exception {
        Activity host = show();
        Activity search = open(host, host.findViewById(R.id.ddl_search_entry));
        RecyclerView hotWords = search.findViewById(R.id.hot_word_list_view);
        assertTrue(hotWords.getAdapter().getItemCount() > 0);

        ((EditText) search.findViewById(R.id.ddl_search_input)).setText("手机");
        tap(search.findViewById(R.id.ddl_search_button));
        waitFor(() -> search.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) search.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1);
        TreeSet<String> expected = new TreeSet<>();
        for (String title : articles().keySet()) {
            if (title.contains("手机")) {
                expected.add(title);
            }
        }
        TreeSet<String> shown = new TreeSet<>(texts(search.findViewById(R.id.recyclerView)));
        shown.retainAll(articles().keySet());
        assertEquals(expected, shown);
    }

    @Test
    public void tappedItemOpensDetailOnItsPage() throws Exception {
        Activity host = show();
        RecyclerView list = waitForNews(host);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();

        Activity detail = open(host, row.findViewById(R.id.clickArea));
        assertEquals(NewsDetailActivity.class, detail.getClass());
        WebView page = detail.findViewById(R.id.ddl_news_detail_web_view);
        assertEquals("http://cdn-ring-1.example/news/" + articles().get(title) + ".html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void threeImageItemWithTwoCoverImagesShowsItsTitle() throws Exception {
        Activity host = show();
        RecyclerView list = waitForNews(host);
        NewsBean answer = JsonParser.getInstance().fromJson("{\"ret\":0,\"data\":[{\"group_id\":6199,"
                + "\"title\":\"两张图\",\"source\":\"科技日报\",\"cover_mode\":2,\"cover_image_list\":["
                + "{\"url\":\"http://cdn-ring-1.example/img/c101.png\"},"
                + "{\"url\":\"http://cdn-ring-1.example/img/c102.png\"}]}]}", NewsBean.class);
        assertEquals(2, answer.getData().get(0).getCoverImageList().size());

        NewsAdapter adapter = new NewsAdapter(host, "news_hot", answer.getData(), null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        NewsExample.idle();
        assertEquals("两张图", ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void searchRowThatShowedAVideoHidesItsVideoTagForAnArticle() throws Exception {
        Activity host = show();
        RecyclerView list = waitForNews(host);
        SearchBean answer = JsonParser.getInstance().fromJson("{\"ret\":0,\"data\":["
                + "{\"title\":\"一段视频\",\"cover_mode\":1,\"has_video\":true,\"video_duration\":65},"
                + "{\"title\":\"一篇文章\",\"cover_mode\":1,\"has_video\":false}]}", SearchBean.class);

        NewsAdapter2 adapter = new NewsAdapter2(0, 0, host, answer.getData(), null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.newsTagIcon).getVisibility());
        adapter.onBindViewHolder(holder, 1);   // the same row, recycled for the article
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.newsTagIcon).getVisibility());
    }

    /** Titles of the stand-in's news items, to their group ids. */
    private static Map<String, String> articles() throws Exception {
        Map<String, String> out = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server-data/news.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] f = line.split("\t");
                out.put(f[2], f[0]);
            }
        }
        return out;
    }
}
