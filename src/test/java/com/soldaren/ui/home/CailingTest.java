package com.soldaren.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.soldaren.core.ModMgr;
import com.soldaren.incallhh.R;
import com.soldaren.ringtone.AppStart;
import com.soldaren.ui.user.UserJobsTest;
import com.soldaren.ui.utils.SearchAdView;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.crypto.CailingManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static com.soldaren.ui.home.RingtoneTabTest.idle;
import static com.soldaren.ui.home.RingtoneTabTest.ringTab;
import static com.soldaren.ui.home.RingtoneTabTest.rowOf;
import static com.soldaren.ui.home.RingtoneTabTest.tapRing;
import static com.soldaren.ui.home.RingtoneTabTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.soldaren.ringtone.AppStart.tap;

/** Carrier ring-back (cailing) and the VIP state, per carrier, with the carriers' billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CailingTest {
    static final String CT_PHONE = "13312345678";
    static final String CU_PHONE = "13012345678";

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    /** A fresh process for each test: the app's module singletons and its cached preferences go, and no carrier says subscribed. */
    @Before
    public void freshProcess() throws Exception {
        RingtoneTabTest.restartApp();
        for (String name : new String[]{"prefs", "editor"}) {
            Field field = PrefsUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        CailingManager.setSubscribed(CT_PHONE, false);
    }

    @Test
    public void ctRingBackEndsInTheVipOfferAndItsPurchaseEndsUnpaid() throws Exception {
        sim("46003");
        Activity main = ringTab();
        login(main, CT_PHONE);
        tapRing(main, 0);
        View cailing = rowOf(main, "清晨铃声").findViewById(R.id.ring_item_button3);
        assertTrue(cailing.isShown());
        AppStart.shot(main, "cailing-ring-row");
        tap(cailing);
        idle(1);
        Dialog vip = ShadowDialog.getLatestDialog();   // not subscribed: the one-key VIP offer
        AppStart.shot(vip.getWindow().getDecorView(), "cailing-ct-vip");
        assertEquals(CT_PHONE, ((EditText) vip.findViewById(R.id.et_phone_no)).getText().toString());
        ((EditText) vip.findViewById(R.id.et_random_key)).setText("123456");
        tap(vip.findViewById(R.id.open));
        idle(1);
        Dialog answer = ShadowDialog.getLatestDialog();
        AppStart.shot(answer.getWindow().getDecorView(), "cailing-ct-unpaid");
        assertTrue(texts(answer.getWindow().getDecorView()).toString(), texts(answer.getWindow().getDecorView()).toString().contains("未成功开通会员"));
        assertFalse(ModMgr.getUserInfoMgr().isVip());
    }

    @Test
    public void subscribedCtUserSetsTheRingBackFree() throws Exception {
        sim("46003");
        CailingManager.setSubscribed(CT_PHONE, true);   // the test's own call: the carrier answers subscribed
        Activity main = ringTab();
        login(main, CT_PHONE);   // the check after login: the carrier says subscribed
        assertEquals(2, ModMgr.getUserInfoMgr().getVipType());
        tapRing(main, 0);
        tap(rowOf(main, "清晨铃声").findViewById(R.id.ring_item_button3));
        idle(1);
        Dialog free = ShadowDialog.getLatestDialog();
        AppStart.shot(free.getWindow().getDecorView(), "cailing-ct-free");
        assertTrue(texts(free.getWindow().getDecorView()).toString(), texts(free.getWindow().getDecorView()).contains("清晨铃声"));
        RingtoneTabTest.clickText(free.getWindow().getDecorView(), "确定");
        idle(1);
        Dialog done = ShadowDialog.getLatestDialog();
        AppStart.shot(done.getWindow().getDecorView(), "cailing-ct-set");
        assertTrue(texts(done.getWindow().getDecorView()).toString().contains("已成功设置为您的当前彩铃"));
    }

    @Test
    public void cuRingBackWalksTheOpenDialogAndEndsUnpaid() throws Exception {
        sim("46001");
        Activity main = ringTab();
        login(main, CU_PHONE);
        tapRing(main, 0);
        tap(rowOf(main, "清晨铃声").findViewById(R.id.ring_item_button3));
        idle(1);
        Dialog open = ShadowDialog.getLatestDialog();   // not subscribed: open the ring-back service first
        AppStart.shot(open.getWindow().getDecorView(), "cailing-cu-open");
        assertEquals(CU_PHONE, ((EditText) open.findViewById(R.id.et_phone_no)).getText().toString());
        tap(open.findViewById(R.id.open_migu_member));
        idle(1);
        Dialog answer = ShadowDialog.getLatestDialog();
        AppStart.shot(answer.getWindow().getDecorView(), "cailing-cu-unpaid");
        assertTrue(texts(answer.getWindow().getDecorView()).toString().contains("联通彩铃订购未成功，未付费"));
        assertFalse(ModMgr.getUserInfoMgr().isVip());
    }

    @Test
    public void numberInputRefusesWhatIsNotAPhoneNumber() throws Exception {
        sim("46003");
        Activity main = ringTab();   // not logged in, no number: the code asks for one
        tapRing(main, 0);
        tap(rowOf(main, "清晨铃声").findViewById(R.id.ring_item_button3));
        idle(1);
        Dialog input = ShadowDialog.getLatestDialog();
        AppStart.shot(input.getWindow().getDecorView(), "cailing-phone-input");
        ((EditText) input.findViewById(R.id.et_phone_no)).setText("0331234");
        tap(input.findViewById(R.id.positiveButton));
        idle(1);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());
        assertEquals("", ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum());
    }

    @Test
    public void vipCheckAtStartLeavesUserNonVipUntilTheCarrierSaysSubscribed() throws Exception {
        sim("46003");
        login(RingtoneTabTest.enterMain(), CT_PHONE);
        assertFalse(ModMgr.getUserInfoMgr().isVip());   // the check after login: not subscribed
        RingtoneTabTest.restartApp();
        Activity main = RingtoneTabTest.enterMain();   // the start checks the logged-in number's membership
        assertTrue(ModMgr.getUserInfoMgr().isLogin());
        assertFalse(ModMgr.getUserInfoMgr().isVip());
        assertEquals(View.VISIBLE, searchAdShown(main));

        CailingManager.setSubscribed(CT_PHONE, true);   // the test's own call: the carrier answers subscribed
        RingtoneTabTest.restartApp();
        main = RingtoneTabTest.enterMain();
        assertTrue(ModMgr.getUserInfoMgr().isVip());
        assertEquals(2, ModMgr.getUserInfoMgr().getVipType());
        assertEquals(View.GONE, searchAdShown(main));
    }

    @Test
    public void carrierTestScreensOpenFromSearchAndAskTheStandIns() throws Exception {
        sim("46001");
        Activity main = RingtoneTabTest.enterMain();
        assertTrue(search(main, "*#06#testctcc").contains("error: code:-1"));
        assertTrue(search(main, "*#06#testcucc").contains("switch on: false"));
        assertTrue(search(main, "*#06#testcmcc").contains("ready: false"));
    }

    // --- the device and the user ---

    /** Searches the keyword in search, as a push opens it on the main screen, and returns the text of the screen it opens. */
    static String search(Activity main, String keyword) throws Exception {
        Activity search = com.soldaren.ui.search.SearchTest.pushSearch(main, "铃声");
        ((EditText) search.findViewById(R.id.search_input)).setText(keyword);
        tap(search.findViewById(R.id.search_button));
        Intent next = shadowOf(search).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle(1);
        AppStart.shot(screen, "cailing-" + keyword.substring(5));
        return texts(screen.getWindow().getDecorView()).toString();
    }

    /** The search result's ad header as the app shows it when an ad is there. */
    static int searchAdShown(Activity main) {
        SearchAdView ad = new SearchAdView(main);
        ad.setHeaderVisible(true);
        return ad.getView().findViewById(R.id.header_layout).getVisibility();
    }


    /** The SIM card's operator (MCC+MNC). */
    static void sim(String operator) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(operator);
    }

    /** The phone login as a user reaches it on the ring tab: a ring's comments, where following asks for it. */
    static void login(Activity main, String phone) throws Exception {
        Activity comments = UserJobsTest.openRingComments(main, "Morning Bell");
        tap(comments.findViewById(R.id.btn_follow));
        UserJobsTest.logIn(UserJobsTest.next(comments), phone);
        assertTrue(ModMgr.getUserInfoMgr().isLogin());
        comments.finish();
        tap(main.findViewById(R.id.buttonThree));   // back to the ring tab
        idle(2);
    }
}
