/*
 * Keeps one shared instance that makes a ring file the phone's call, notification or alarm sound,
 * or the ringtone of chosen contacts. The public entry points ask for storage permission, store
 * the request in shared fields (ringData, fromTag, report flags, contactRingMap), then look the
 * ring up through getCachedRingData. With no cache entry, downloadThenSet fetches the file on a
 * worker thread and calls realSetRing. With an unfinished entry, the request waits in
 * waitingForDownload and pendingSetType until onCacheRemoved posts MSG_DOWNLOAD_DONE. realSetRing
 * copies the file, registers it in MediaStore and applies it per setType bit; SetRingHandler shows
 * toasts on the main thread. A newer request overwrites the fields of an earlier one.
 */
package com.soldaren.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingCacheData;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.log.ExceptionUtils;
import com.soldaren.base.log.Logger;
import com.soldaren.incallhh.R;
import com.soldaren.core.event.EventCenter;
import com.soldaren.core.event.ObserverType;
import com.soldaren.listener.CacheListener;
import com.soldaren.listener.ItemListener;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.widget.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 铃声设置
 */

public class RingtoneSetter implements CacheListener {
    /**
     * Bit flags for setType that can be ORed together; for example TYPE_INCOMING_CALL | TYPE_ALARM
     * = 0x05 makes realSetRing set both the call ring and the alarm.
     */
    public final static int TYPE_INCOMING_CALL = 0x01; // 来电铃声
    public final static int TYPE_MESSAGE = 0x02; // 短信
    public final static int TYPE_ALARM = 0x04; // 闹钟
    public final static int TYPE_CONTACT = 0x08; // 联系人
    public final static int TYPE_CACHE = 0x10;
    /**
     * realSetRing tests only the TYPE_INCOMING_CALL, TYPE_MESSAGE, TYPE_ALARM and TYPE_CONTACT
     * bits; the three ALT flags are read only when setDefaultRingTone builds its "not finished"
     * hint.
     */
    public final static int TYPE_INCOMING_CALL_ALT = 0x20;
    public final static int TYPE_MESSAGE_ALT = 0x40;
    public final static int TYPE_MESSAGE_ALT_2 = 0x80;

    private static final String TAG = "SetRingTone";
    /**
     * Message codes handled by SetRingHandler: two toast kinds and the signal that a pending
     * download finished.
     */
    private static final int MSG_SHOW_ERROR = 1001;
    private static final int MSG_SHOW_HINT = 1002;
    private static final int MSG_DOWNLOAD_DONE = 2000;
    /**
     * Bound to the main looper, so worker threads post toasts and deferred sets through it instead
     * of touching the UI themselves.
     */
    private SetRingHandler handler = null;


    /**
     * Gates analytics in reportSetRing, the "downloading" toast and the success toast;
     * reportSimple switches analytics to logVideoAction.
     */
    private boolean reportEnabled = false;
    private boolean reportSimple = false;
    private String fromTag;
    private String sourceName;
    /**
     * Set when a cache entry exists but is incomplete; MSG_DOWNLOAD_DONE then runs realSetRing
     * with pendingSetType and clears it.
     */
    private boolean waitingForDownload = false;
    private int pendingSetType;
    /**
     * Volatile because downloadThenSet writes these on a worker thread while the handler reads
     * them on the main thread.
     */
    private volatile String ringFilePath;
    private volatile RingData ringData;
    /**
     * Only values 0 and 1 have an effect in applyContactRingtones; any other value leaves that
     * contact untouched.
     */
    private HashMap<String, Integer> contactRingMap = new HashMap<>();  // 联系人铃声设置map，尚未设置过的联系人不存储(0:设置默认，1：设置多多铃声)

    /**
     * The context from the first getInstance call is kept for the life of the singleton.
     */
    private Context context;
    private static RingtoneSetter instance = null;

    private RingtoneSetter(Context context) {
        this.context = context;
        handler = new SetRingHandler(this);
    }

    /**
     * Later calls ignore their context argument. The instance registers itself with
     * DownloadManager once, at creation, which is how onCacheRemoved events arrive.
     */
    public static synchronized RingtoneSetter getInstance(Context context) {
        if (instance == null) {
            instance = new RingtoneSetter(context);

            DownloadManager.getInstance(context).addListener(instance);

            Logger.d(TAG, "getInstance: SetRingTone created!");
        }
        return instance;
    }

    /**
     * Never creates an instance: null before the first getInstance and after release.
     */
    public static RingtoneSetter peekInstance() {
        if (instance != null) {
            return instance;
        }
        return null;
    }
    /**
     * Work continues only in onGranted; a refusal ends the request silently apart from whatever
     * the permission helper shows.
     */
    public void setContactRingtonesWithPermission(final Context context, final HashMap<String, Integer> contactIds, final RingData ringData, final String fromTag, final String sourceName){
        PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                prepareContactRingtones(contactIds, ringData, fromTag, sourceName);
            }

            @Override
            public void onRefused() {
            }

            @Override
            public String getMessage() {
                return "设置手机铃声需要(手机存储)权限";
            }

            @Override
            public String getDeniedMessage() {
                return "设置失败，设置铃声需要开启[存储]权限";
            }
        });
    }

    /**
     * 设置多联系人铃声
     *
     * @param ringData   铃声信息
     * @param fromTag   设置来源，用于打点
     * @param sourceName 铃声来源名
     */
    private void prepareContactRingtones(HashMap<String, Integer> contactIds, RingData ringData, String fromTag, String sourceName){
        // Clearing first drops the contacts of any earlier request; putAll copies the entries so
        // later edits to the caller's map do not change this run.
        contactRingMap.clear();
        contactRingMap.putAll(contactIds);

        // Drops any earlier deferred request so a late download event cannot apply it.
        waitingForDownload = false;

        // These fields must be stored before getCachedRingData, which reads this.ringData. The
        // report flags are not touched here, so the contact path keeps whatever the last
        // setDefaultRingTone call stored.
        this.ringData = ringData;
        this.fromTag = fromTag;
        this.sourceName = sourceName;
        RingCacheData cacheData = getCachedRingData();
        if (cacheData == null) {
            // 先尝试到本地缓存中查找一下，缓存中没有，就先下载再设置
            if (StringUtils.isEmpty(ringData.getPlayMp3Url())) {
                Logger.w(TAG, "不应该为空，找漏洞吧！");
                handler.sendEmptyMessage(MSG_SHOW_ERROR);
                return;
            }
            Logger.d(TAG, "先下载再设置");
            downloadThenSet(TYPE_CONTACT);
        } else {
            this.ringFilePath = cacheData.getSongPath();
            // Complete means downSize >= totalSize with totalSize not negative: 512000 of 512000
            // sets now, 100000 of 512000 waits, and a totalSize of -1 always waits.
            if (cacheData.downSize >= cacheData.totalSize && cacheData.totalSize >= 0) {
                realSetRing(TYPE_CONTACT);
            } else {
                // Defers the set: the hint toast goes out now and realSetRing(TYPE_CONTACT) runs
                // when MSG_DOWNLOAD_DONE arrives for this ring.
                waitingForDownload = true;
                pendingSetType = TYPE_CONTACT;
                Message msg = new Message();
                msg.what = MSG_SHOW_HINT;
                msg.obj = context.getResources().getString(R.string.set_ring_not_down_finish_hint) +
                        context.getResources().getString(R.string.set_ring_contact);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 联系人铃声应用铃声
     *
     * @param uri 铃声Uri
     * @return 设置是否成功
     */
    private boolean applyContactRingtones(Uri uri){
        // Value 0 restores the default ringtone and 1 assigns uri. The helpers' boolean results
        // are not checked, so this returns true even when single updates fail.
        for(String contactId:contactRingMap.keySet()){
            if (contactRingMap.get(contactId) == 0) {
                setContactRingtoneToDefault(contactId);
            }else if (contactRingMap.get(contactId) == 1) {
                setContactRingtoneFromUri(contactId, uri);
            }
        }

        return true;
    }

    // 设置联系人铃声
    private boolean setContactRingtoneFromPath(String contactId, String path) {
        try {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, MediaStore.Audio.Media.getContentUriForPath(path).toString());
            context.getContentResolver().update(contactUri, values, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    // 设置联系人铃声，根据联系人Id
    private boolean setContactRingtoneFromUri(String contactId, Uri uri) {
        try {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            context.getContentResolver().update(contactUri, values, null, null);

            // The null check guards only this log line; the update above does not use ringData.
            if (ringData != null) {
                Logger.d(TAG, "设置联系人铃声，contactId:" + contactId + ",ringName:" + ringData.name +
                        ", uri:" + uri.toString());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 设置联系人铃声为默认铃声
    private boolean setContactRingtoneToDefault(String contactId){
        // Writes the phone's current default ringtone URI into the contact. If no default is set,
        // the null URI makes toString throw, and the catch turns that into false.
        try {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE).toString());
            context.getContentResolver().update(contactUri,values, null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when nothing is cached, which sends callers down the download path. A made ring
     * or a local song whose file exists is used in place.
     */
    private RingCacheData getCachedRingData(){
        RingCacheData cachedData = null;

        // Taken for made rings, or for any ring whose localPath file exists; otherwise only
        // DownloadManager is asked.
        if (ringData instanceof MakeRingData || new File(ringData.localPath).exists()) {
            RingData makeRingData = ringData;
            File file = new File(makeRingData.localPath);
            // An existing local file becomes a cache entry with downSize equal to totalSize (the
            // file length), so the callers' completeness check passes and they set it at once.
            if (file.exists()) {
                String ext = FileUtils.getFileExt(makeRingData.localPath);
                cachedData = new RingCacheData(ringData.name, ringData.artist, 0, (int) file.length(),
                        (int) file.length(), 128000, ext, "");
                cachedData.setPath(makeRingData.localPath);
            } else {
                // A made ring whose file is gone falls back to DownloadManager by rid; an empty
                // rid leaves null, which sends the caller down the download path.
                if (!makeRingData.rid.equals("")) {
                    cachedData = DownloadManager.getInstance(context).queryRingById(ringData.getRid());
                }
            }
        } else {
            // May return null, or an entry that is still downloading, which the callers defer.
            cachedData = DownloadManager.getInstance(context).queryRingById(ringData.getRid());
        }

        return cachedData;
    }
    /**
     * 申请存储权限后设置默认铃声
     */
    public void setRingToneWithPermission(final Context context, final int setType, final RingData ringData, final String from, final boolean reportEnabled, final boolean reportSimple) {
        // Same permission gate as the contact flow; setDefaultRingTone runs only after a grant.
        PermissionUtil.requestStoragePermission(context, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                setDefaultRingTone(setType, ringData, from, reportEnabled, reportSimple);
            }

            @Override
            public void onRefused() {
            }

            @Override
            public String getMessage() {
                return "设置手机铃声需要(手机存储)权限";
            }

            @Override
            public String getDeniedMessage() {
                return "设置失败，设置铃声需要开启[存储]权限";
            }
        });
    }
    /**
     * Follows prepareContactRingtones but for the system sounds selected by setType, and it also
     * stores the report flags later read by reportSetRing, downloadThenSet and realSetRing.
     */
    private void setDefaultRingTone(int setType, RingData ringData, String from,
                                   boolean reportEnabled, boolean reportSimple) {
        // 设置系统默认通知、闹钟等等
        Logger.d(TAG, "setDefaultRingTone, setType:" + setType);

        waitingForDownload = false;

        this.ringData = ringData;
        this.fromTag = from;
        this.reportEnabled = reportEnabled;
        this.reportSimple = reportSimple;
        RingCacheData cacheData = getCachedRingData();
        if (cacheData == null) {
            // 先尝试到本地缓存中查找一下，缓存中没有，就先下载再设置
            if (StringUtils.isEmpty(ringData.getPlayMp3Url())) {
                Logger.w(TAG, "不应该为空，找漏洞吧！");
                handler.sendEmptyMessage(MSG_SHOW_ERROR);
                return;
            }
            Logger.d(TAG, "先下载再设置");
            downloadThenSet(setType);
        } else {
            this.ringFilePath = cacheData.getSongPath();
            // Same completeness rule as the contact flow: downSize >= totalSize and totalSize >=
            // 0.
            if (cacheData.downSize >= cacheData.totalSize && cacheData.totalSize >= 0) {
                realSetRing(setType);
            } else {
                Logger.d(TAG, "铃声尚未下载完成，下载完之后再设置铃声");
                waitingForDownload = true;
                pendingSetType = setType;
                Message msg = new Message();
                msg.what = MSG_SHOW_HINT;
                String hint = context.getResources().getString(R.string.set_ring_not_down_finish_hint);
                String text = "";

                // The hint names each requested kind, the ALT flags included. For example, setType
                // 0x05 appends the call and alarm strings with no separator.
                if ((setType & TYPE_INCOMING_CALL) != 0 || (setType & TYPE_INCOMING_CALL_ALT) != 0) {
                    text += context.getResources().getString(R.string.set_ring_incoming_call);
                }
                if ((setType & TYPE_MESSAGE) != 0 || (setType & TYPE_MESSAGE_ALT) != 0 || (setType & TYPE_MESSAGE_ALT_2) != 0) {
                    text += context.getResources().getString(R.string.set_ring_message);
                }
                if ((setType & TYPE_ALARM) != 0) {
                    text += context.getResources().getString(R.string.set_ring_alarm);
                }

                msg.obj = hint + text;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 设置系统默认铃声
     *
     * @param setType     设置类型，例如：来电、通知铃声等
     * @param reportEnabled 设置完毕后是否打点
     * @param ringData      铃声相关数据
     * @param from        从哪个页面设置铃声
     */
    public void setRingTone(Context context, int setType, RingData ringData, String from,
                            boolean reportEnabled) {
        // Convenience wrapper: always asks for storage permission and always uses the full,
        // non-simple analytics form.
        setRingToneWithPermission(context, setType, ringData, from, reportEnabled, false);
    }

    /**
     * 下载铃声
     * 先下载铃声，再处理设置逻辑
     */
    private void downloadThenSet(final int setType) {
        // Captures the request so that after the download the code can tell whether a newer call
        // replaced ringData.
        final RingData data = ringData;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                String url = data.getPlayMp3Url();
                if (StringUtils.isEmpty(url)) {
                    ToastUtil.showToast("设置失败");
                    return;
                }

                boolean downloadResult = true;
                // Target is the directory from StoragePaths.getDirPath(2) plus
                // PhoneUtil.getRingFileName(data) plus ".mp3". An existing file there is reused
                // without downloading, and downloadResult stays true.
                String filePath = StoragePaths.getDirPath(2) + PhoneUtil.getRingFileName(data) + ".mp3";
                Logger.d(TAG, "save mp3 path:" + filePath);
                if(!FileUtils.isFileExist(filePath)) {
                    if (reportEnabled) {
                        ToastUtil.showToast("正在下载铃声");
                    }

                    // Blocking download on this worker thread; its boolean result decides whether
                    // the ring gets set.
                    downloadResult = HttpRequestUtil.saveUrlToFileDefault(url, filePath, true);
                }
                if (downloadResult) {
                    if (data != ringData) {
                        // A later request replaced this one while downloading.
                        return;
                    }
                    // realSetRing runs on this worker thread here, but on the main thread when
                    // reached through MSG_DOWNLOAD_DONE.
                    ringFilePath = filePath;
                    realSetRing(setType);
                } else {
                    // Failure is only logged; no toast is posted in this branch.
                    Logger.e(TAG, "下载铃声失败，URL：" + url);
                }
            }
        });
    }
    /**
     * 根据文件路径，设置系统默认铃声
     *
     * @param flag     设置铃声类型
     * @param path   铃声的本地路径
     * @param title  音频文件的标题
     * @param singer 歌手
     * @param duration 时长
     * @return true 表示设置成功  false  铃声设置失败
     */
    public static boolean setRingToneFromFile(int flag, String path, String title, String singer, String duration) {
        Logger.d(TAG, "setRingTone");

        File sdfile = new File(path);
        int fileSize = 0;
        try {
            // available() on a fresh FileInputStream gives the byte count stored as SIZE; an
            // unreadable path ends the method here with false.
            FileInputStream input = new FileInputStream(path);
            fileSize = input.available();
            input.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            Logger.w(TAG, "ringtone file missing!");

            return false;
        }

        Logger.d(TAG, "ringtone path: " + sdfile.getAbsolutePath());

        String ext = FileUtils.getFileExt(path);
        ContentValues values = new ContentValues();
        // Case-sensitive: "MP3" is rejected here, while updateMediaStore accepts any case and an
        // empty extension.
        if (ext.equals("mp3")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        } else if (ext.equals("aac")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
        } else {
            Logger.w(TAG, "format data not support");
            return false;
        }
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.ARTIST, singer);
        values.put(MediaStore.MediaColumns.DURATION, duration);
        // Marks the entry as ringtone, notification and alarm, and not music, so it can serve as
        // any of the three defaults.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Picks the internal or external audio collection from the path; null means no collection
        // fits.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());

        if (uri == null) {
            Logger.d(TAG, "setringtone:uri is NULL!");

            return false;
        }
        Logger.d(TAG, "uri encoded = " + uri.toString());
        Logger.d(TAG, "uri decoded = " + uri.getPath());

        // 先删除之前的所有相同歌曲文件
        try {
            // Removes earlier rows for the same file path so the insert below does not leave
            // duplicates; delete failures are ignored.
            String deleteWhere = MediaStore.MediaColumns.DATA + "=?";
            RingDDApp.getContext().getContentResolver().delete(uri, deleteWhere, new String[]{sdfile.getAbsolutePath()});
        } catch (Exception e) {
        }

        Uri newUri = null;
        try {
            newUri = RingDDApp.getContext().getContentResolver().insert(uri, values);
        } catch (Exception e) {
            return false;
        }

        if (newUri == null) {
            Logger.d(TAG, "setringtone: newURI is NULL!");

            return false;
        }

        // Exceptions from the system call are swallowed inside setSystemRingtone, so true means
        // only that the MediaStore insert worked.
        setSystemRingtone(RingDDApp.getContext(), flag, newUri);

        return true;
    }

    /**
     * Reads the DATA column of a MediaStore row. Returns "" when the query throws, finds no row or
     * the cursor is null, so callers can compare without null checks.
     */
    private String getPathFromUri(Uri ringUri) {
        final String fileData = MediaStore.Audio.AudioColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = RingDDApp.getInstance().getContentResolver().query(ringUri,
                    new String[] { fileData }, null, null, null);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        String path = "";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(fileData));
        }

        if (cursor != null) {
            cursor.close();
        }

        return path;
    }
    /**
     * 设置系统默认铃声
     *
     * @param setType 设置类型
     * @return true 铃声设置成功
     */
    public boolean realSetRing(int setType) {
        Logger.d(TAG, "in realSetRing, type:" + setType);

        Uri uri;
        long startTime = System.currentTimeMillis();
        // The current default paths are read before copyToCache and updateMediaStore change
        // anything, so they still show which defaults use this file.
        Uri systemRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE);
        String currRingtonePath = "";
        if (systemRingtoneUri != null) {
            currRingtonePath = getPathFromUri(systemRingtoneUri);
        }
        Uri systemSmsUri = RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_NOTIFICATION);
        String currSmsPath = "";
        if (systemSmsUri != null) {
            currSmsPath = getPathFromUri(systemSmsUri);
        }
        Uri systemAlarmUri = RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_ALARM);
        String currAlarmPath = "";
        if (systemAlarmUri != null) {
            currAlarmPath = getPathFromUri(systemAlarmUri);
        }

        // On success the copy replaces ringFilePath. Every later step, including the default-path
        // comparisons, uses the copied path; if copying fails, the original path is used.
        String copiedPath = copyToCache();
        if (!StringUtils.isEmpty(copiedPath)) {
            ringFilePath = copiedPath;
        }
        uri = updateMediaStore(ringFilePath, ringData.name, ringData.artist, ringData.duration * 1000);

        if (uri == null) {
            return false;
        }

        long endTime = System.currentTimeMillis();
        Logger.d(TAG, "查询铃声耗时：" + (endTime - startTime));

        // updateMediaStore deletes and re-inserts the row for this path, so a default already
        // playing this file is re-pointed to the new uri even if its bit is not in setType. For
        // example, setType 0x02 with the alarm already on this file sets both the notification and
        // the alarm.
        boolean mIsDefaultRingTone = (currRingtonePath != null && currRingtonePath.equals(ringFilePath));
        boolean mIsDefaultMessageTone = (currSmsPath != null && currSmsPath.equals(ringFilePath));
        boolean mIsDefaultAlarmTone = (currAlarmPath != null && currAlarmPath.equals(ringFilePath));

        Logger.d(TAG, "检查当前设置的铃声uri，是否与目前设置相同，ringtone:" + mIsDefaultRingTone +
                ", notification:" + mIsDefaultMessageTone + ", alarm:" + mIsDefaultAlarmTone);

        if ((setType & TYPE_INCOMING_CALL) != 0 || mIsDefaultRingTone) {
            Logger.d(TAG, "设置来电铃声");
            reportSetRing(ringData, 1);
            PrefsUtils.putStringApply(context, "user_ring_phone_select", ringData.rid);
            PrefsUtils.putStringApply(context, "user_ring_phone_select_name", ringData.name);

            // On Gionee devices GioneeUtil gets the whole setType and is called once for each
            // matching kind.
            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, setType);
            } else {
                setSystemRingtone(context, RingtoneManager.TYPE_RINGTONE, uri);
                SystemRingtoneUtils.setManufacturerRingtone(context, uri, ringFilePath, ringData.name);
            }
        }
        if ((setType & TYPE_MESSAGE) != 0 || mIsDefaultMessageTone) {
            Logger.d(TAG, "设置通知铃声");
            reportSetRing(ringData, 2);
            PrefsUtils.putStringApply(context, "user_ring_notification_select", ringData.rid);
            PrefsUtils.putStringApply(context, "user_ring_notification_select_name", ringData.name);

            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, setType);
            } else {
                // On OPPO-brand devices the standard notification setting is skipped, and only the
                // manufacturer helper below runs.
                if(!Build.BRAND.equalsIgnoreCase("OPPO")){
                    setSystemRingtone(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                }
                SystemRingtoneUtils.setManufacturerSmsRingtone(context, uri, ringFilePath, ringData.name);
            }
        }
        if ((setType & TYPE_ALARM) != 0 || mIsDefaultAlarmTone) {
            Logger.d(TAG, "设置闹钟");
            reportSetRing(ringData, 3);
            PrefsUtils.putStringApply(context, "user_ring_alarm_select", ringData.rid);
            PrefsUtils.putStringApply(context, "user_ring_alarm_select_name", ringData.name);

            if (GioneeUtil.isGionee()) {
                GioneeUtil.setRingTone(context, uri, setType);
            } else {
                setSystemRingtone(context, RingtoneManager.TYPE_ALARM, uri);
                SystemRingtoneUtils.setManufacturerAlarmRingtone(context, uri, ringFilePath);
            }
        }
        // Contacts are applied only for an explicit TYPE_CONTACT bit; there is no default-match
        // case for them.
        if ((setType & TYPE_CONTACT) != 0) {
            Logger.d(TAG, "设置联系人铃声");
            reportSetRing(ringData, 4);
            applyContactRingtones(uri);
        }

        // Observers get the requested setType, without the kinds added through default matches.
        EventCenter center = EventCenter.getInstance();
        center.notifyObservers(ObserverType.OBSERVER_RING_CHANGE, new EventCenter.ObserverCallback<ItemListener>() {
            @Override
            public void call() {
                observer.onItemUpdated(setType, ringData);
            }
        });

        // The success toast is built from the requested bits only. For example, setType 0x03 gives
        // set_ring_hint + call + " " + message + " ".
        if (reportEnabled) {
            Message msg = new Message();
            msg.what = MSG_SHOW_HINT;
            String hint = context.getResources().getString(R.string.set_ring_hint);

            if ((setType & TYPE_INCOMING_CALL) != 0) {
                hint += context.getResources().getString(R.string.set_ring_incoming_call);
                hint += " ";
            }
            if ((setType & TYPE_MESSAGE) != 0) {
                hint += context.getResources().getString(R.string.set_ring_message);
                hint += " ";
            }
            if ((setType & TYPE_ALARM) != 0) {
                hint += context.getResources().getString(R.string.set_ring_alarm);
                hint += " ";
            }
            if ((setType & TYPE_CONTACT) != 0) {
                hint += context.getResources().getString(R.string.set_ring_contact);
            }

            msg.obj = hint;
            handler.sendMessage(msg);
        }


        return true;
    }

    /**
     * 拷贝铃声文件到指定目录
     *
     * @return 返回已经拷贝的文件路径，为空表示拷贝失败
     */
    private String copyToCache() {

        if (StringUtils.isEmpty(ringFilePath)) {
            return null;
        }

        File srcFile = new File(ringFilePath);
        if (!srcFile.exists()) {
            return null;
        }
        String fileName = getFileNameForRing(ringFilePath);
        if (StringUtils.isEmpty(fileName)) {
            return null;
        }
        String dirPath = StoragePaths.getDirPath(16);
        String filePath = dirPath + fileName;
        File dstFile = new File(filePath);
        // A ring name such as "../x" resolves outside the target directory, so the copy is refused
        // and null is returned.
        if (!isInsideDir(new File(dirPath), dstFile)) {
            return null;
        }

        if (!dstFile.exists()) {
            FileUtils.copyFile(srcFile, dstFile);
        }

        return filePath;
    }

    /**
     * Compares canonical paths, with a separator added to the directory, so a directory "/a/ring"
     * does not match "/a/ring2/x.mp3". An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Prefers the ring's name plus ".mp3"; otherwise uses the last path segment, so
     * "/sdcard/r/a.aac" gives "a.aac". A path of only separators splits to an empty array and
     * gives null.
     */
    private String getFileNameForRing(String path) {
        if (ringData != null && !StringUtils.isEmpty(ringData.name)) {
            return ringData.name + ".mp3";
        }
        String[] strs = path.split(File.separator);

        if (strs.length > 0) {
            return strs[strs.length - 1];
        }

        return null;
    }

    /**
     * Each failure, such as a SecurityException when the app may not write system settings, is
     * printed and logged, and the caller cannot detect it.
     */
    private static void setSystemRingtone(Context context, int soundType, Uri uri) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, soundType, uri);
        } catch (UnsupportedOperationException e1) {
            e1.printStackTrace();

            Logger.logException(e1);
        } catch (SecurityException e2) {
            e2.printStackTrace();

            Logger.logException(e2);
        } catch (Exception e3) {
            e3.printStackTrace();

            Logger.logException(e3);
        }
    }

    /**
     * Instance version of setRingToneFromFile that posts MSG_SHOW_ERROR on every failure and
     * returns the new MediaStore uri or null. realSetRing passes ringData.duration * 1000, so 30
     * becomes 30000.
     */
    private Uri updateMediaStore(String ringPath, String ringName, String ringArtist, int ringDuration) {
        Logger.d(TAG, "updataMediaStore");

        File sdfile = new File(ringPath);
        int fileSize = 0;
        try {
            FileInputStream input = new FileInputStream(ringPath);
            fileSize = input.available();
            input.close();
        } catch (IOException e2) {
            e2.printStackTrace();
            Logger.w(TAG, "ringtone file missing!");
            handler.sendEmptyMessage(MSG_SHOW_ERROR);

            return null;
        }

        Logger.d(TAG, "ringtone path: " + sdfile.getAbsolutePath());

        String ext = FileUtils.getFileExt(ringPath);
        ContentValues values = new ContentValues();
        // A file with no extension is registered as audio/mp3, and the check is case-insensitive,
        // so "AAC" maps to audio/aac.
        if (ext == null || ext.length() == 0) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        } else if (ext.equalsIgnoreCase("mp3")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        } else if (ext.equalsIgnoreCase("aac")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
        } else {
            Logger.w(TAG, "format data not support");
            handler.sendEmptyMessage(MSG_SHOW_ERROR);

            return null;
        }
        values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringName);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.ARTIST, ringArtist);
        values.put(MediaStore.MediaColumns.DURATION, ringDuration);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());

        if (uri == null) {
            Logger.d(TAG, "setringtone:uri is NULL!");
            handler.sendEmptyMessage(MSG_SHOW_ERROR);

            return null;
        }
        Logger.d(TAG, "uri encoded = " + uri.toString());
        Logger.d(TAG, "uri decoded = " + uri.getPath());

        // 先删除之前的所有相同歌曲文件
        try {
            String deleteWhere = MediaStore.MediaColumns.DATA + "=?";
            // A failed delete is logged, and the insert is still tried.
            context.getContentResolver().delete(uri, deleteWhere, new String[]{sdfile.getAbsolutePath()});
        } catch (Exception e) {
            PhoneUtil.logError("delete media uri error! uri = " + uri.toString() + "\npath = " + sdfile.getAbsolutePath() + "\n" +
                    ExceptionUtils.getStackTraceString(e));
        }

        Uri newUri = null;
        try {
            newUri = context.getContentResolver().insert(uri, values);
        } catch (Exception e) {
            PhoneUtil.logError("insert media uri error! uri = " + uri.toString() + "\npath = " + sdfile.getAbsolutePath() + "\n" +
                    ExceptionUtils.getStackTraceString(e));

            handler.sendEmptyMessage(MSG_SHOW_ERROR);

            return null;
        }

        if (newUri == null) {
            Logger.d(TAG, "setringtone: newURI is NULL!");

            handler.sendEmptyMessage(MSG_SHOW_ERROR);

            return null;
        }

        return newUri;

    }


    /**
     * type 1 to 4 stands for call, notification, alarm and contact. Simple mode ignores type and
     * always logs action code 3.
     */
    private void reportSetRing(RingData ringData, int type) {
        if (reportEnabled) {
            if (reportSimple) {
                String extraInfo = "&from=" + fromTag;
                RingActionLogger.logVideoAction(ringData.rid, 3, extraInfo);
            } else {
                String extraInfo = "&from=" + fromTag + "&cucid=" + ringData.cucid;

                RingActionLogger.logRingAction(ringData.rid, type, extraInfo);
            }
        }
    }

    @Override
    public void onCacheAdded(RingCacheData ringCachedData) {

    }

    /**
     * Removal from the download cache is handled as completion. It is forwarded to the main-thread
     * handler, which decides whether a deferred set is waiting for this ring.
     */
    @Override
    public void onCacheRemoved(RingCacheData ringCachedData) {
        Message msg = handler.obtainMessage(MSG_DOWNLOAD_DONE, ringCachedData);
        handler.sendMessage(msg);
    }

    @Override
    public void onCacheProgress(RingCacheData ringCachedData, int progress) {
    }

    @Override
    public void onCacheStarted(RingCacheData ringCachedData) {
    }

    @Override
    public void onCacheFailed(RingCacheData ringCachedData) {

    }

    /**
     * Drops queued toasts and deferred sets and forgets the singleton; the next getInstance builds
     * and registers a new one.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }

    /**
     * Holds the setter weakly so queued messages do not keep it alive, and runs on the main looper
     * so toasts and the deferred realSetRing happen on the UI thread.
     */
    private static class SetRingHandler extends Handler {
        private WeakReference<RingtoneSetter> ringtoneSetter;

        public SetRingHandler(RingtoneSetter ringtoneSetter) {
            super(Looper.getMainLooper());

            this.ringtoneSetter = new WeakReference<>(ringtoneSetter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RingtoneSetter setter = ringtoneSetter.get();
            if (setter == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_ERROR:
                    Toast.makeText(setter.context,
                            setter.context.getResources().getText(R.string.set_ring_error_message),
                            Toast.LENGTH_LONG).show();
                    break;

                case MSG_SHOW_HINT:
                    String hint = (String) msg.obj;
                    Toast.makeText(setter.context, hint, Toast.LENGTH_LONG).show();
                    break;

                case MSG_DOWNLOAD_DONE:
                    RingCacheData cacheData = (RingCacheData) msg.obj;
                    // A download event triggers a set only while a request is waiting and only for
                    // the same rid; events for other rings are ignored.
                    if (setter.ringData == null) {
                        return;
                    }
                    if (!setter.waitingForDownload) {
                        return;
                    }
                    if (cacheData.rid != setter.ringData.getRid()) {
                        return;
                    }
                    // Uses the ringFilePath stored when the request was deferred. The flag is
                    // cleared afterward, which is safe because this handler runs messages one at a
                    // time.
                    setter.realSetRing(setter.pendingSetType);
                    setter.waitingForDownload = false;
                    break;
            }
        }
    }
}
