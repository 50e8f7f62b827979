/*
 * Callback that ReleaseMgr.notifyListeners calls on each registered object.
 */
package com.melnodex.duonewslib.manager;

public interface ReleaseListener {
  void onRelease();
}
