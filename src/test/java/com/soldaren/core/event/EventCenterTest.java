package com.soldaren.core.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.soldaren.app.observer.BaseListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A notification reaches only the observers registered under its type, and only those of the
 * callback's listener type; removed observers hear nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventCenterTest {

    interface VipListener extends BaseListener {
        void onVip(int level);
    }

    interface AppListener extends BaseListener {
        void onAppExit();
    }

    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        EventCenter.getInstance().release();
    }

    private void notifyVip(final int level) {
        EventCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new EventCenter.ObserverCallback<VipListener>() {
            @Override
            public void call() {
                observer.onVip(level);
            }
        });
    }

    @Test
    public void deliversOnlyToObserversOfThePostedType() {
        VipListener vip = level -> calls.add("vip" + level);
        VipListener appSide = level -> calls.add("wrong type " + level);
        AppListener otherInterface = () -> calls.add("exit");
        EventCenter center = EventCenter.getInstance();
        center.addObserver(ObserverType.OBSERVER_VIP, vip);
        center.register(ObserverType.OBSERVER_VIP, otherInterface);
        center.attach(ObserverType.OBSERVER_APP, appSide);

        notifyVip(2);
        assertEquals("[vip2]", calls.toString());

        // From another thread the call lands on the main thread.
        calls.clear();
        Thread worker = new Thread(() -> notifyVip(3));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals("[]", calls.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[vip3]", calls.toString());

        calls.clear();
        center.removeObserver(ObserverType.OBSERVER_VIP, vip);
        center.unregister(ObserverType.OBSERVER_VIP, otherInterface);
        notifyVip(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", calls.toString());
    }
}
