/*
 * Hosts a WebView for the music album and ring story pages. onCreate picks a base URL from the
 * intent or from online config, adds query parameters in buildUrl, configures the WebView and
 * loads the page. The WebViewClient routes each navigation either to UrlUtils or back into the
 * WebView, and records whether the last finished page is the album view; the back button reads
 * that flag to decide whether to offer a share prompt. File inputs in the page open an image
 * picker, and the result comes back through onActivityResult into handleFileChosen. That method
 * hands the URI to whichever ValueCallback the WebChromeClient stored, first converting heif/heic
 * picks to a cached JPEG on newer Android versions. The hardware back key is routed through the
 * same click handler as the on-screen back button.
 */
package com.soldaren.ui.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.StringUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.util.PhoneUtil;
import com.soldaren.util.UrlUtils;
import com.soldaren.util.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class MusicAlbumActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "MusicAlbumActivity";
    /**
     * Chooses which default page getUrlForType returns and travels as a Serializable extra under
     * ARG_ALBUM_TYPE; create_ring_story is the only type that reads the description extra, and
     * ring_story is the only type that skips the share dialog on back.
     */
    public enum AlbumType{
        my_album,
        create_album,
        ring_story,
        create_ring_story,
    }

    /**
     * Fallback addresses, used only when the matching online config key in getUrlForType comes
     * back empty.
     */
    private static final String MY_ALBUM_URL = "https://album.albumduoduo.com/malbum/serv/myalbums.php?ddsrc=ring_ar";
    private static final String CREATE_ALBUM_URL = "http://album.albumduoduo.com/malbum/serv/createalbum.php?ddsrc=ring_ar";

    private static final String RING_STORY_URL = "http://musicstory1.albumduoduo.com/mstory/serv/hotstory.php?ddsrc=ring_ar";
    private static final String CREATE_RING_STORY_URL = "http://album.albumduoduo.com/mstory/serv/edit.php?local=1&ddsrc=upload_ring_ar";

    /**
     * Both picker launch paths use this code, and onActivityResult uses it to send the result to
     * handleFileChosen.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 102;

    private WebView webView;
    private String url;
    private TextView headerText;
    private View loadingView;
    private AlbumType albumType; // 相册页面的类型
    private String description; // 创作故事时传过来的描述信息
    /**
     * Set or cleared in onPageFinished from the URL of the latest finished page; onClick reads it
     * to decide whether to show the share dialog.
     */
    private boolean inCreateAlbumView = false;

    /**
     * Only one of these two is filled for a given pick, depending on which WebChromeClient entry
     * point the WebView called; handleFileChosen picks the one to answer by SDK level.
     */
    private ValueCallback<Uri> uploadMessage;        //5.0之前的回调
    private ValueCallback<Uri[]> uploadMessageArray; //5.0及以上的回调


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_album);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bkg_green), 0);

        // Stops any audio already playing in the player service before the page opens; the holder
        // may return null, so the check guards against that.
        PlayerService ps = PlayerServiceHolder.getInstance().getPlayerService();
        if (ps != null && ps.isPlaybackActive()){
            ps.stopPlayback();
        }
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.btn_close_web_activity).setOnClickListener(this);
        headerText = (TextView) findViewById(R.id.header_text);
        loadingView = findViewById(R.id.loading_view);
        // The loading view stays up and the WebView stays hidden until onPageFinished swaps them.
        loadingView.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webview_window);
        webView.setVisibility(View.INVISIBLE);

        String musicId = "";
        // Default used when the intent carries no type extra.
        albumType = AlbumType.create_album;
        // parse args from intent
        Intent intent = getIntent();
        String inputUrl;
        if (intent != null){
            musicId = intent.getStringExtra("musicid");
            // Turns a missing extra into "" so buildUrl and the log line never see null.
            if(StringUtils.isEmpty(musicId)){
                musicId = "";
            }
            Logger.d(TAG, "musicId:" + musicId);
            AlbumType type = (AlbumType) intent.getSerializableExtra(ARG_ALBUM_TYPE);
            if(type != null){
                albumType = type;
                Logger.d(TAG, "web type:" + albumType);
                if(albumType == AlbumType.create_ring_story){
                    // The description must be stored before buildUrl runs below, because buildUrl
                    // reads this field rather than taking it as an argument.
                    description = intent.getStringExtra(ARG_DESCRIPTION);
                }
            }

            inputUrl = intent.getStringExtra(ARG_URL);
            // An explicit url extra wins over the type; for example, with no url extra and type
            // ring_story, the page comes from config key ring_story_url_new or, if that is empty,
            // from RING_STORY_URL.
            if(StringUtils.isEmpty(inputUrl)){
                inputUrl = getUrlForType(albumType);
            }

            String title = intent.getStringExtra(ARG_TITLE);
            if (!StringUtils.isEmpty(title)){
                headerText.setText(title);
            }
        }else{
            // With no intent at all, the page defaults to my_album, while an intent that lacks a
            // type falls back to create_album.
            inputUrl = getUrlForType(AlbumType.my_album);
        }
        Logger.d(TAG, "base url:" + inputUrl);
        url = buildUrl(inputUrl, musicId);
        Logger.d(TAG, "url:" + url);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages load http resources even when the page itself was served over https.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.requestFocus(View.FOCUS_DOWN);
        // Takes focus back on press and release so text fields in the page can receive keyboard
        // input; returning false leaves the touch for the WebView to handle as usual.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, "override url:" + url);
                if(UrlUtils.isSpecialUrl(url)){
                    UrlUtils.handleSpecialUrl(MusicAlbumActivity.this, url);
                }else{
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d(TAG, "onPageFinished, url:" + url);
                // For example, a finished URL ending in ".../album.php?id=1" sets the flag and any
                // other page clears it, so the flag only reflects the most recent page load.
                if (!TextUtils.isEmpty(url) && url.contains("/album.php")) {
                    Logger.d(TAG, "in create album view");
                    inCreateAlbumView = true;
                }else{
                    Logger.d(TAG, "not in create album view");
                    inCreateAlbumView = false;
                }

                loadingView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);

                // call the page's jResume()
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript: jResume()");
                    }
                });
            }
        });
        /*
            setWebChromeClient对于后面部分需要对<input type="file" />部分情况进行处理
         */
        WebChromeClient webChromeClient = new WebChromeClient() {
            // These openFileChooser overloads override no public method; pre-5.0 WebViews find
            // them by signature when a file input is tapped, so their names and parameter lists
            // must stay as they are.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                customOpenFileChooser(uploadMsg);
            }

            protected void openFileChooser(ValueCallback valueCallback, String acceptType) {
                customOpenFileChooser(valueCallback);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                customOpenFileChooser(valueCallback);
            }

            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Stores the array callback for handleFileChosen; returning true tells the WebView
                // that the app will deliver the result later.
                Logger.d("musicalbum", "onShowFileChooser");
                uploadMessageArray = filePathCallback;
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // Limits the picker to images, whatever accept types the page's fileChooserParams
                // request.
                contentSelectionIntent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "选择文件");
                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
                return true;
            }

            // 打开相册
            protected void customOpenFileChooser(ValueCallback<Uri> uploadMsg) {
                Logger.d("musicalbum", "customOpenFileChooser");
                uploadMessage = uploadMsg;
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "选择文件");
                startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start playing without a user tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "desc";
    private static final String ARG_ALBUM_TYPE = "type";

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backButton:
                if (webView != null){
                    // The dialog appears only when the last page was the album view and the type
                    // is not ring_story. Confirm runs the page's ddshare() and stays on the page;
                    // cancel steps back through history or finishes. Both buttons report the
                    // analytics event with act set to ok or cancel.
                    if (inCreateAlbumView && !AlbumType.ring_story.equals(albumType)){
                        CustomDialog dialog = new CustomDialog.AlertDialogBuilder(this).
                                setMessage("是否将音乐相册分享给好友呢？").setPositiveButton(
                                "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(webView != null) {
                                    webView.loadUrl("javascript:ddshare()");
                                }
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("act", "ok");
                                MobclickAgent.onEvent(RingDDApp.getContext(), "musicalbum_quit_dialog", map);
                            }
                        }).setNegativeButton(
                                "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("act", "cancel");
                                MobclickAgent.onEvent(RingDDApp.getContext(), "musicalbum_quit_dialog", map);
                                if(webView.canGoBack()) {
                                    webView.goBack();
                                }else {
                                    finish();
                                }
                            }
                        }).create();

                        dialog.show();
                    }else{
                        // Without the dialog, back steps through WebView history first and only
                        // closes the activity when there is no history left.
                        if(webView.canGoBack()) {
                            webView.goBack();
                        }else {
                            finish();
                        }
                    }
                }else {
                    finish();
                }
                break;
            case R.id.btn_close_web_activity:
                // The close button finishes the activity at once, whatever the WebView history
                // holds.
                finish();
                break;
        }
    }

    /**
     * Every extra parameter is joined with "&", so the string from appendCommonParams is expected
     * to already carry a query part. For example, musicId "42" and description "a b" add
     * "&needstory=1&musicid=42&desc=a+b&isrc=" followed by the install source. musicId is appended
     * without encoding.
     */
    private String buildUrl(String baseurl, String musicId) {
        StringBuilder sb = new StringBuilder();
        sb.append(UrlUtils.appendCommonParams(baseurl));
        sb.append("&needstory=1");
        if(!StringUtils.isEmpty(musicId)){
            sb.append("&musicid=").append(musicId);
        }
        // Reads the description field, which onCreate fills only for create_ring_story, so the
        // desc parameter appears only for that type.
        if(!StringUtils.isEmpty(description)){
            try {
                sb.append("&desc=").append(URLEncoder.encode(description, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        sb.append("&isrc=").append(PhoneUtil.getInstallSrc());

        return sb.toString();
    }

    /**
     * Each type reads its own online config key and falls back to its constant when the value is
     * empty; the default branch returns "".
     */
    private String getUrlForType(AlbumType type){
        String url = "";
        switch (type){
            case my_album:
                url= OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "music_album_url_new2");
                if(TextUtils.isEmpty(url)){
                    url = MY_ALBUM_URL;
                }
                break;
            case create_album:
                url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "create_music_album_url_new");
                if(TextUtils.isEmpty(url)){
                    url = CREATE_ALBUM_URL;
                }
                break;
            case ring_story:
                url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "ring_story_url_new");
                if(TextUtils.isEmpty(url)){
                    url = RING_STORY_URL;
                }
                break;
            case create_ring_story:
                url = OnlineConfigAgent.getInstance().getConfigParams(RingDDApp.getContext(), "create_ring_story_url_new");
                if(TextUtils.isEmpty(url)){
                    url = CREATE_RING_STORY_URL;
                }
                break;
            default:
        }

        return url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the file chooser request code is handled; any other result just goes to the
        // superclass.
        switch (requestCode) {
            case FILE_CHOOSER_REQUEST_CODE:
                handleFileChosen(resultCode, intent);
                break;
        }
    }

    // 把选择到的图片uri传给页面
    private void handleFileChosen(int resultCode, Intent intent) {
        // On 5.0 and later, the array callback gets FileChooserParams.parseResult, which yields
        // null for a cancelled pick or one without data, so the page's file input still receives
        // an answer.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if(uploadMessageArray != null){
                // Only above Android N, the picked heif/heic image is swapped for a JPEG copy;
                // when getJpegUri returns null, the original data is left unchanged.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    Uri uri = getJpegUri(intent);
                    if (uri != null) {
                        intent.setData(uri);
                    }
                }

                uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            }else{
                Logger.e(TAG, "mUploadMsg is null");
            }

        }else{
            // On older versions, a URI is passed only for RESULT_OK with an intent; otherwise the
            // callback receives null.
            Uri uri = null;
            if(intent != null && resultCode==RESULT_OK){
                uri = intent.getData();
            }

            // smartisan 机型上改用文件路径生成的 uri
            if("smartisan".equals(Build.BRAND)) {
                try {
                    String path = null;
                    Cursor cursor = this.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);

                    if (!TextUtils.isEmpty(path)) {
                        try {
                            uri = Uri.fromFile(new File(path));
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            if(uploadMessage != null){
                uploadMessage.onReceiveValue(uri);
            }else{
                Logger.e(TAG, "mUploadMsgOld is null");
            }
        }

        // Clears the array callback after every result so a later pick cannot answer a stale
        // callback.
        uploadMessageArray = null;
    }

    /**
     * Returns a file URI for a JPEG copy only when the picked file's real path ends in .heif or
     * .heic (any case); every other case returns null so the caller keeps the original URI.
     */
    private Uri getJpegUri(Intent intent) {
        if ((intent != null) && (intent.getData() != null)) {
            String realPath = FileUtils.getPathFromUri((Context) this, intent.getData());

            if(StringUtils.isEmpty(realPath)){
                return null;
            }

            int index = realPath.lastIndexOf(".");
            // An index of 0 or less rejects paths with no dot or with a dot only at the start.
            if(index <= 0){
                return null;
            }

            String type = realPath.substring(index, realPath.length());

            if(StringUtils.isEmpty(type) || !(type.equalsIgnoreCase(".heif")||type.equalsIgnoreCase(".heic"))) return null;

            // 格式是heif，先转成jpg
            String jpgName = realPath.substring((realPath.lastIndexOf("/") == -1 ? 0 : realPath.lastIndexOf("/")), realPath.length()-type.length())
                    + "_" + Integer.toHexString(realPath.hashCode()) + "_" + new File(realPath).lastModified() + ".jpg";
            File cachePath = this.getExternalCacheDir();
            if (cachePath == null) {//如果挂载失败，返回内置存储的缓存路径getCacheDir()
                Logger.d(TAG, "getJpegUri: cache");
                cachePath = this.getCacheDir();
            }
            String cachePathStr = cachePath.getAbsolutePath() + jpgName;
            Logger.d(TAG, "getJpegUri: " + cachePathStr);

            File jpgFile = new File(cachePathStr);
            // An existing copy with the same name is returned without decoding again.
            if (jpgFile.exists()) {
                Logger.d(TAG, "getJpegUri: file exit");
                return Uri.fromFile(jpgFile);
            } else {
                Bitmap bitmap = FileUtils.getBitmapFromUri(this, intent.getData());

                // write to cache
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(jpgFile);
                    if (bitmap != null){
                        // Writes the JPEG at quality 100 and returns the URI only after the write
                        // succeeds; a null bitmap or an IO error falls through to the null return
                        // at the end.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        Logger.d(TAG, "getJpegUri: create jpg file");
                        return Uri.fromFile(jpgFile);
                    }else{
                        Logger.d(TAG, "getJpegUri: create jpg file");
                    }
                }catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Logger.d(TAG, "getJpegUri: error --- " + e.getMessage());
                }catch (IOException e){
                    e.printStackTrace();
                    Logger.d(TAG, "getJpegUri: error --- " + e.getMessage());
                }finally {
                    // Runs on every path, including the successful return, so the stream is always
                    // closed and the bitmap always recycled.
                    Logger.d(TAG, "getJpegUri: recycler bitmap , close stream");
                    if (out != null){
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap != null){
                        bitmap.recycle();
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page as the activity is torn down so the current page stops its activity.
        webView.loadUrl("about:blank");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key keeps the default handling; back is routed to the on-screen back button so
        // the share dialog and history logic apply, and returning true consumes the key.
        if(keyCode != KeyEvent.KEYCODE_BACK){
            return super.onKeyDown(keyCode, event);
        }

        findViewById(R.id.backButton).performClick();
        return true;
    }
}
