package com.melnodex.duonewslib.manager;

/**
 * 管理Token
 */
public class TokenMgr {

  private static final String TAG = "TokenMgr";
  /**
   * This value is in seconds: 90 * 24 * 60 * 60 = 7,776,000.
   */
  private final long TOKEN_SAVE_DURATION = 90 * 24 * 60 * 60; // 90天
  private final String TOKEN_TIME_KEY = "key_token_save_time";
  private final String TOKEN_KEY = "key_token";
  private String token = "";
  private boolean loading = false;

  private TokenMgr() {

  }

  private static class SingletonHolder {
    private static TokenMgr INSTANCE = new TokenMgr();
  }

  public static TokenMgr getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * Starts as "", so callers get an empty token rather than null until one is set.
   */
  String getToken() {
    return token;
  }

  void refresh() {
  }

  public void clearToken() {
  }
}
