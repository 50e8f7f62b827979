package com.soldaren.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.RingtoneManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.mod.collect.UserRingListMgr;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ui.mine.LocalMusic.LocalMusicActivity;
import com.soldaren.ui.user.RingListActivity;
import com.soldaren.util.PlayerServiceHolder;
import com.soldaren.util.StoragePaths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import static com.soldaren.ui.home.MineTabTest.open;
import static com.soldaren.ui.home.RingtoneTabTest.enterMain;
import static com.soldaren.ui.home.RingtoneTabTest.idle;
import static com.soldaren.ui.home.RingtoneTabTest.shownList;
import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;
import static com.soldaren.ringtone.AppStart.tapItem;

/** Local music found on storage, played, cut into a ring that lands in "my works", set for a contact. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class LocalMusicTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void scanListsAudioFilesOnStorageAndATapPlays() throws Exception {
        Activity music = localMusic();
        List<String> shown = texts(music.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("山间晨风") && shown.contains("雨后"));
        tapSong(music, "山间晨风");
        PlayerService player = PlayerServiceHolder.getInstance().getPlayerService();
        assertEquals("山间晨风", player.getCurrentRing().name);
        AppStart.shot(music, "local-music-playing");
    }

    @Test
    public void ringCutFromALocalSongIsInMyWorks() throws Exception {
        Activity music = localMusic();
        tapSong(music, "山间晨风");
        tap(shownList(music.getWindow().getDecorView()).findViewById(R.id.ring_item_button1));   // 剪辑
        Activity make = open(music);
        idle(2);
        ((SeekBar) find(make, SeekBar.class, 1)).setProgress(600);   // the end, at 60%
        ((android.widget.EditText) find(make, android.widget.EditText.class, 0)).setText("晨风铃声");
        AppStart.shot(make, "make-ring");
        tap(((Button) find(make, Button.class, 0)));
        idle(2);
        assertTrue(make.isFinishing());
        assertEquals("晨风铃声", ((com.soldaren.base.bean.RingData) ModMgr.getUserListMgr().getList(UserRingListMgr.MAKE_LIST).get(0)).name);

        RingtoneTabTest.restartApp();   // the work is kept on storage
        Activity main = enterMain();
        Intent works = new Intent(main, RingListActivity.class).putExtra("list_id", "user_make").putExtra("title", "我的作品");
        Activity list = Robolectric.buildActivity(RingListActivity.class, works).setup().get();
        idle(2);
        AppStart.shot(list, "my-works");
        assertTrue(texts(list.getWindow().getDecorView()).contains("晨风铃声"));
    }

    @Test
    public void localSongSetAsRingtoneAndForAContact() throws Exception {
        MediaCursor contacts = new MediaCursor();   // the phone's contacts
        contacts.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME));
        contacts.setResults(new Object[][]{{"7", "张三"}});
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(resolver).setCursor(ContactsContract.Contacts.CONTENT_URI, contacts);
        Activity music = localMusic();
        tapSong(music, "山间晨风");

        tap(shownList(music.getWindow().getDecorView()).findViewById(R.id.ring_item_button2));   // 设铃声
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.set_ring__ok));   // the call row starts checked
        idle(3);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(music, RingtoneManager.TYPE_RINGTONE);
        assertTrue(String.valueOf(ringtone), ringtone != null && ringtone.toString().startsWith("content://media/"));

        tap(shownList(music.getWindow().getDecorView()).findViewById(R.id.ring_item_button2));
        idle(1);
        AppStart.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "local-set-ring");
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_action_list);
        tapItem(kinds, kinds.getChildAt(3), 3);   // 联系人铃声
        Activity contactScreen = open(music);
        AppStart.shot(contactScreen, "contact-ring");
        ListView people = shownList(contactScreen.getWindow().getDecorView());
        tapItem(people, people.getChildAt(0), 0);
        tap(((Button) find(contactScreen, Button.class, 0)));
        idle(3);
        ShadowContentResolver.UpdateStatement update = shadowOf(resolver).getUpdateStatements().get(0);
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"), update.getUri());
        assertTrue(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE).startsWith("content://media/"));
    }

    @Test
    public void localSongThePlayerCannotOpenStaysOnStorage() throws Exception {
        Activity music = localMusic();
        File mine = new File(StoragePaths.getDirPath(0), "Music/mountain.mp3");   // the user's own file
        ShadowMediaPlayer.addException(DataSource.toDataSource(mine.getAbsolutePath()), new IOException("unsupported"));
        tapSong(music, "山间晨风");
        assertEquals("山间晨风", PlayerServiceHolder.getInstance().getPlayerService().getCurrentRing().name);
        assertTrue("the user's song was deleted: " + mine, mine.exists());
    }

    // --- the device: songs on storage, known to the media database as the media scanner leaves them ---

    static Activity localMusic() throws Exception {
        RingtoneTabTest.host();
        File root = new File(StoragePaths.getDirPath(0));   // the storage root the app scans
        File indexed = song(new File(root, "Music/mountain.mp3"), "1003.mp3");
        File unindexed = song(new File(root, "netease/cloudmusic/Music/rain.mp3"), "1002.mp3");   // only the folder scan finds it
        ShadowMediaMetadataRetriever.addMetadata(unindexed.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "雨后");
        ShadowMediaMetadataRetriever.addMetadata(unindexed.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        MediaCursor media = new MediaCursor();
        media.setColumnNames(Arrays.asList(MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.MIME_TYPE, MediaStore.Audio.AudioColumns.IS_MUSIC,
                MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_ALARM,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.Media.DATA));
        media.setResults(new Object[][]{{"山歌", "山间晨风", 1000, "audio/mpeg", "1", "0", "0", "0", indexed.getAbsolutePath()}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media);

        Activity main = enterMain();
        idle(5);   // the main screen starts the scan after 4 s
        Activity music = Robolectric.buildActivity(LocalMusicActivity.class, new Intent(main, LocalMusicActivity.class)).setup().get();
        idle(2);
        AppStart.shot(music, "local-music");
        return music;
    }

    static File song(File file, String from) throws Exception {
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/server-data/cdn/ring/" + from).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    static void tapSong(Activity music, String name) throws Exception {
        ListView list = shownList(music.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                tapItem(list, list.getChildAt(i), i);
                idle(2);
                return;
            }
        }
        throw new AssertionError("no song " + name);
    }

    static android.view.View find(Activity activity, Class<?> type, int index) {
        List<android.view.View> found = new java.util.ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found.get(index);
    }

    static void collect(android.view.View v, Class<?> type, List<android.view.View> found) {
        if (type.isInstance(v)) found.add(v);
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            collect(((android.view.ViewGroup) v).getChildAt(i), type, found);
        }
    }

    /** The media database's answer; each query reads it from the start. */
    static class MediaCursor extends RoboCursor {
        @Override
        public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            super.setQuery(uri, projection, selection, selectionArgs, sortOrder);
            moveToPosition(-1);
        }
    }
}
