package com.soldaren.mod.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.soldaren.base.bean.ListContent;
import com.soldaren.base.bean.RingData;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A ring list cached by RingListFile.writeList reads back through readList (ListContentParser)
 * with every ring field the writer stores and the list's attributes, for ring and video lists.
 */
@RunWith(RobolectricTestRunner.class)
public class RingListFileTest {

    // The RingData fields writeList stores, each under its own attribute name.
    private static final String[] FIELDS = {"name", "artist", "uid", "duration", "score", "playcnt", "rid",
            "baiduURL", "highAACBitrate", "highAACURL", "lowAACBitrate", "lowAACURL", "mp3Bitrate", "mp3URL",
            "isNew", "cid", "valid", "hasmedia", "singerId", "price", "ctcid", "ctvalid", "cthasmedia", "ctprice",
            "ctVip", "ctWavUrl", "cuvip", "cuftp", "cucid", "cusid", "cuurl", "cuvalid", "hasshow", "isHot",
            "userHead", "commentNum", "date", "lyric", "vkey", "vurl", "vmd5", "coverUrl", "aspect"};

    @Test
    public void ringsAndListAttributesSurviveTheCacheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListContent<RingData> list = new ListContent<>();
        list.hasMore = true;
        list.area = true;
        list.baseURL = "http://res.example/";
        list.page = 3;
        list.sig = "abc";
        list.expire = 60;
        RingData ring = new RingData();
        for (int i = 0; i < FIELDS.length; i++) {
            Field f = field(FIELDS[i]);
            // A distinct non-zero value per field, so a value read under another name shows.
            f.set(ring, f.getType() == String.class ? FIELDS[i] + "-v" : f.getType() == int.class ? (Object) (i + 1) : i + 0.5);
        }
        list.data.add(ring);

        for (RingListFile file : new RingListFile[] {new RingListFile("list_test.tmp"),
                new RingListFile("video_test.tmp", RingListFile.RingType.video)}) {
            assertFalse(file.fileExists());
            file.save(list);
            assertTrue(file.fileExists());
            ListContent<RingData> read = file.readList();

            assertTrue(read.hasMore);
            assertTrue(read.area);
            assertEquals("http://res.example/", read.baseURL);
            assertEquals(3, read.page);
            assertEquals("abc", read.sig);
            assertEquals(60, read.expire);
            assertEquals(1, read.data.size());
            for (String name : FIELDS) {
                assertEquals(name, field(name).get(ring), field(name).get(read.data.get(0)));
            }
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = RingData.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
