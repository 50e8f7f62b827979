/*
 * Supplies the access token that ParamMgr puts in requests, keeping it in memory and in
 * preferences along with the time it was saved, in seconds. refresh reuses a saved token younger
 * than ninety days, or else posts the device parameters to the register path. clearToken wipes
 * both copies and registers again. The loading flag keeps a second registration from starting
 * while one is in flight.
 */
package com.melnodex.duonewslib.manager;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.bean.TokenBean;
import com.melnodex.duonewslib.http.ApiUrls;
import com.melnodex.duonewslib.http.BeanCallback;
import com.melnodex.duonewslib.http.HttpRequests;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;

/**
 * 管理Token
 */
public class TokenMgr {

  private static final String TAG = "TokenMgr";
  /**
   * Seconds, not milliseconds: 7,776,000, compared against currentTimeMillis divided by 1000.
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

  String getToken() {
    return token;
  }

  /**
   * Takes the saved token while it is younger than TOKEN_SAVE_DURATION, else registers the device
   * for a new one. Requests sent before the answer carry the empty token.
   */
  void refresh() {
    if (loading) {
      return;
    }
    String saved = PrefsUtils.getString(DuoNewsLib.getInstance().getApplication(), TOKEN_KEY, "");
    long savedAt = PrefsUtils.getLong(DuoNewsLib.getInstance().getApplication(), TOKEN_TIME_KEY, 0L);
    // A token saved 100 days ago is 8,640,000 seconds old, above the limit, so a new registration
    // starts; a token saved 10 days ago is reused.
    if (!StringUtils.isEmpty(saved) && System.currentTimeMillis() / 1000 - savedAt < TOKEN_SAVE_DURATION) {
      token = saved;
      return;
    }
    loading = true;
    HttpRequests.post(ApiUrls.BASE_URL + ApiUrls.REGISTER_DEVICE_PATH, ParamMgr.getInstance().buildDeviceParams(),
        null, TokenBean.class, new BeanCallback<TokenBean>() {
          @Override
          public void onSuccess(TokenBean bean) {
            loading = false;
            // An empty token in the answer leaves the old token and the saved values unchanged.
            if (!StringUtils.isEmpty(bean.getAccessToken())) {
              token = bean.getAccessToken();
              PrefsUtils.putString(DuoNewsLib.getInstance().getApplication(), TOKEN_KEY, token);
              PrefsUtils.putLong(DuoNewsLib.getInstance().getApplication(), TOKEN_TIME_KEY, System.currentTimeMillis() / 1000);
            }
          }

          // No retry here: the token stays as it was until refresh is called again.
          @Override
          public void onFailure() {
            loading = false;
          }

          @Override
          public void onCancel() {
            loading = false;
          }
        });
  }

  /**
   * The server refused the token (ret 1): it is dropped and the device registers again.
   */
  public void clearToken() {
    token = "";
    PrefsUtils.putString(DuoNewsLib.getInstance().getApplication(), TOKEN_KEY, "");
    // Storing the empty string first makes refresh skip the saved-token branch. If a request is
    // already loading, refresh returns and that request's answer sets the token.
    refresh();
  }
}
