package com.soldaren.core.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldaren.listener.PlaybackListener;
import com.soldaren.listener.PlayerEventListener;
import com.soldaren.player.PlayerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * PlayerService's play-mode notification reaches the PlayerEventListeners registered under
 * OBSERVER_PLAY_STATUS, on the main thread, and nobody else; removed observers hear nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        EventCenter.getInstance().release();
    }

    private PlayerEventListener player(final String name) {
        return new PlayerEventListener() {
            public void onPlayerEvent(PlayerService.PlayMode mode) {
                calls.add(name + ":" + mode + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
            }
            public void onProgressUpdate(String ringData, int currentPosition, int duration) { }
            public void onPlayError(String ringData, int type) { }
            public void onPlayStarted(String ringData, int totalTime) { }
        };
    }

    @Test
    public void playModeReachesOnlyPlayStatusObservers() throws Exception {
        final PlayerService service = Robolectric.setupService(PlayerService.class);
        PlayerEventListener list = player("list");
        PlaybackListener otherInterface = new PlaybackListener() {
            public void onPrepared() { calls.add("prepared"); }
            public void onStateChanged(boolean bPlaying, boolean bAutoPaused) { calls.add("state"); }
            public void onError() { calls.add("error"); }
        };
        EventCenter center = EventCenter.getInstance();
        center.attach(ObserverType.OBSERVER_PLAY_STATUS, list);
        center.addObserver(ObserverType.OBSERVER_PLAY_STATUS, otherInterface);
        center.register(ObserverType.OBSERVER_APP, player("app"));

        service.setPlayMode(PlayerService.PlayMode.random);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[list:random]", calls.toString());

        // From a worker thread the call waits for the main thread.
        calls.clear();
        Thread worker = new Thread(() -> service.setPlayMode(PlayerService.PlayMode.one_circle));
        worker.start();
        worker.join();
        assertEquals("[]", calls.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[list:one_circle]", calls.toString());

        calls.clear();
        center.detach(ObserverType.OBSERVER_PLAY_STATUS, list);
        service.setPlayMode(PlayerService.PlayMode.circle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", calls.toString());
    }
}
