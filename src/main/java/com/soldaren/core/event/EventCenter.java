package com.soldaren.core.event;

import android.os.Handler;
import android.os.Looper;

import com.soldaren.app.observer.BaseListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Observer bus: listeners register under an ObserverType and are called back on the main
 * thread with the notifications sent to that type. A callback reaches only the observers that
 * are of its type argument, since one type carries several listener interfaces.
 */
public class EventCenter {

    /** Notification body; the bus sets the target under every field name before call(). */
    public static abstract class ObserverCallback<T> {
        protected T observer;
        protected T listener;
        protected T ob;
        protected T obj;
        protected T mOb;

        public abstract void call();

        @SuppressWarnings("unchecked")
        void callOn(Object target) {
            observer = listener = ob = obj = mOb = (T) target;
            call();
        }
    }

    /** Work to run on the main thread. */
    public static abstract class EventRunnable {
        public abstract void call();
    }

    private static volatile EventCenter instance;

    private final Map<ObserverType, List<BaseListener>> observers = new EnumMap<>(ObserverType.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventCenter getInstance() {
        if (instance == null) {
            synchronized (EventCenter.class) {
                if (instance == null) {
                    instance = new EventCenter();
                }
            }
        }
        return instance;
    }

    public static EventCenter getIns() { return getInstance(); }

    public void addObserver(ObserverType type, BaseListener observer) {
        synchronized (observers) {
            List<BaseListener> list = observers.get(type);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(type, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public void register(ObserverType type, BaseListener observer) { addObserver(type, observer); }
    public void attach(ObserverType type, BaseListener observer) { addObserver(type, observer); }

    public void removeObserver(ObserverType type, BaseListener observer) {
        synchronized (observers) {
            List<BaseListener> list = observers.get(type);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    public void unregister(ObserverType type, BaseListener observer) { removeObserver(type, observer); }
    public void detach(ObserverType type, BaseListener observer) { removeObserver(type, observer); }

    /**
     * Queues the call on the main thread, also when called from it: a notifier may still set the
     * state its observers read (PlayerService.setSong notifies before it sets the current song).
     */
    public void notifyObservers(final ObserverType type, final ObserverCallback<?> callback) {
        postToObservers(type, callback);
    }

    public void notifyObserver(ObserverType type, ObserverCallback<?> callback) { notifyObservers(type, callback); }
    public void sendNotify(ObserverType type, ObserverCallback<?> callback) { notifyObservers(type, callback); }
    public void sendToObservers(ObserverType type, ObserverCallback<?> callback) { notifyObservers(type, callback); }
    /** Given a callback instead of a listener, these notify too. */
    public void addObserver(ObserverType type, ObserverCallback<?> callback) { notifyObservers(type, callback); }
    public void register(ObserverType type, ObserverCallback<?> callback) { notifyObservers(type, callback); }

    /** Queues the notification on the main thread, also when called from it. */
    public void postToObservers(final ObserverType type, final ObserverCallback<?> callback) {
        handler.post(() -> deliver(type, callback));
    }

    public void postNotify(ObserverType type, ObserverCallback<?> callback) { postToObservers(type, callback); }
    public void post(ObserverType type, ObserverCallback<?> callback) { postToObservers(type, callback); }
    public void notifyObserversDeferred(ObserverType type, ObserverCallback<?> callback) { postToObservers(type, callback); }

    public void post(final EventRunnable runnable) {
        handler.post(runnable::call);
    }

    public void postDelayed(int delayMillis, final EventRunnable runnable) {
        handler.postDelayed(runnable::call, delayMillis);
    }

    /** Drops every observer and every queued notification or runnable. */
    public void release() {
        synchronized (observers) {
            observers.clear();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver(ObserverType type, ObserverCallback<?> callback) {
        List<BaseListener> targets;
        synchronized (observers) {
            List<BaseListener> list = observers.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        Class<?> targetType = targetType(callback);
        for (BaseListener target : targets) {
            if (targetType == null || targetType.isInstance(target)) {
                callback.callOn(target);
            }
        }
    }

    /** The callback's type argument, or null when it can't be read. */
    private static Class<?> targetType(ObserverCallback<?> callback) {
        Type superType = callback.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType) {
                arg = ((ParameterizedType) arg).getRawType();
            }
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return null;
    }
}
