/*
 * Shared registry of ReleaseListener objects; notifyListeners calls them in the order they were
 * added. The list is created on the first addListener and dropped by clearListeners, so the next
 * add starts a new one. Listeners should not add or remove listeners from onRelease, because the
 * for-each iterator over the ArrayList would then fail.
 */
package com.melnodex.duonewslib.manager;

import java.util.ArrayList;
import java.util.List;

public class ReleaseMgr {

  List<ReleaseListener> listeners;

  private ReleaseMgr() {

  }

  public static ReleaseMgr getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private static class SingletonHolder {
    private static ReleaseMgr INSTANCE = new ReleaseMgr();
  }

  public void addListener(ReleaseListener releaseListener) {
    if (listeners == null) {
      listeners = new ArrayList<>();
    }
    // Null and already-registered listeners, compared with equals, are skipped, so each listener
    // is notified at most once per call.
    if (releaseListener != null && !listeners.contains(releaseListener)) {
      listeners.add(releaseListener);
    }
  }

  public void removeListener(ReleaseListener releaseListener) {
    if (releaseListener == null || listeners == null) {
      return;
    }
    listeners.remove(releaseListener);
  }

  public void notifyListeners() {
    if (listeners == null || listeners.isEmpty()) {
      return;
    }
    for (ReleaseListener listener : listeners) {
      if (listener == null) {
        continue;
      }
      listener.onRelease();
    }
  }

  public void clearListeners() {
    if (listeners == null) {
      return;
    }
    listeners.clear();
    listeners = null;
  }
}
