package com.melnodex.duonewslib;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.melnodex.duonewslib.NewsExample.show;
import static com.melnodex.duonewslib.NewsExample.waitFor;
import static org.junit.Assert.assertEquals;
import static com.soldaren.ringtone.AppStart.tap;

/** Without the server stand-in the news API can't be reached: the feed shows its own retry state. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class NewsFeedFailureTest {

    @Test
    public void failedFeedShowsRetryStateAndTapRetries() throws Exception {
        Activity host = show();
        waitFor(() -> host.findViewById(R.id.tip_text_view) != null && host.findViewById(R.id.tip_text_view).isShown());
        TextView tip = host.findViewById(R.id.tip_text_view);
        assertEquals(host.getString(R.string.ddl_load_failed), tip.getText().toString());
        AppStart.shot(host, "news-failed");

        View retry = host.findViewById(R.id.container).findViewById(R.id.tip_text_view);
        tap(((View) retry.getParent()));
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
        waitFor(tip::isShown);
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
    }
}
