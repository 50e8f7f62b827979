package com.soldaren.mod.category;

import android.os.Environment;

import com.soldaren.ringtone.AppStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The categories the app asks for at start (getcategory), read from its cache at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDataTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @Test
    public void categoriesFetchedAtStartAreReadAtTheNextStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppStart.agreeAndEnter(AppStart.launch());
        for (int i = 0; i < 20; i++) {   // the download runs in the background
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        CategorySource nextStart = new DefaultCategorySource();
        nextStart.onInit();
        List<String> names = new ArrayList<>();
        for (CategoryData.Category c : nextStart.getCategories()) names.add(c.id + " " + c.name + " " + c.picNormal);
        assertEquals("[1 热门铃声 http://cdn-ring-1.example/img/category1_normal.png, "
                + "2 最新铃声 http://cdn-ring-1.example/img/category2_normal.png]", names.toString());
    }
}
