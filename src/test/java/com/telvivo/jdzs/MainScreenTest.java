/*
 * Drives MainActivity and the share callback screens under Robolectric against the test server,
 * which ServerTestBase supplies together with the app. Each test logs a user in through main(),
 * then acts on real views, dialogs and started intents. The update-check tests pass a Recorder to
 * UpdateVersion.newInstance and compare its ordered call list, while offer() waits for each dialog
 * on the main thread. server.setVersion picks what the check finds, so its calls must come before
 * the check they steer, and server.stop() cuts every later request in the same test.
 */
package com.telvivo.jdzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.SeachActivity;
import com.telvivo.jdzs.activity.SeacherIntentActivity;
import com.telvivo.jdzs.eventbus.EventSkip;
import com.telvivo.jdzs.utils.UpdateVersion;
import com.telvivo.jdzs.wxapi.WXEntryActivity;
import com.umeng.socialize.media.WBShareCallBackActivity;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, its update check and the share callback screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTestBase {

    /**
     * Logs the given mobile number in on the server under the name 主页 before MainActivity starts,
     * so the screen opens as a signed-in user; each test passes its own number to keep server
     * accounts apart.
     */
    private Activity main(String mobile) throws Exception {
        AppHost.logIn(server, mobile, "主页");
        return AppHost.run(new Intent(app, MainActivity.class));
    }

    /** Waits for an update offer other than the one before. */
    private static Dialog offer(Dialog before) throws Exception {
        // ShadowDialog keeps returning the last dialog even after it is dismissed, so waiting only
        // for "a dialog is showing" would match an old offer; comparing against before makes each
        // call wait for a new one, and null accepts the first.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException or NullPointerException if the id is not a TextView in that
        // dialog, which fails the test at the lookup.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Listener that records which callbacks the update check made. */
    private static class Recorder implements UpdateVersion.OnUpdateVersionListener {
        /**
         * Entries are appended in call order, and messageShow stores the message text itself
         * instead of a name, so a whole check reads as one list such as [prepareDo, 已是最新版,
         * cancleUpdate].
         */
        final List<String> calls = new ArrayList<>();
        public void cancle() { calls.add("cancle"); }
        public void messageShow(String message) { calls.add(message); }
        public void cancleUpdate() { calls.add("cancleUpdate"); }
        public void closeApp() { calls.add("closeApp"); }
        public void prepareDo() { calls.add("prepareDo"); }
        public void afterDo() { calls.add("afterDo"); }
    }

    /**
     * Version 2 with a second argument of 0 is an optional update, the kind whose button2 reads
     * 以后再说 in the next test.
     */
    @Test // a newer version shows its description; 立即更新 downloads its file and hands it to the installer
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        server.setVersion(2, 0, "新增备忘提醒");
        main("13900000071");
        Dialog offer = offer(null);
        assertEquals("新增备忘提醒", text(offer, android.R.id.message));
        offer.findViewById(android.R.id.button1).performClick();
        AppHost.waitForToast("正在下载新版本");
        Intent[] install = new Intent[1];
        // The lambda cannot assign a local, so the one-element array carries the started intent
        // out of the wait.
        AppHost.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer intent's data URI points at the downloaded file, which the server fills to
        // exactly 4096 bytes starting with its file name.
        byte[] apk = Files.readAllBytes(new File(install[0].getData().getPath()).toPath());
        assertEquals(4096, apk.length);
        // ISO_8859_1 maps each byte to one char, so the prefix check runs over raw bytes whatever
        // the rest of the file holds.
        assertTrue(new String(apk, StandardCharsets.ISO_8859_1).startsWith("stub apk jdzs-2.apk"));
    }

    @Test // no newer version does nothing; declining an optional update cancels, a forced one closes the app; a failed download says so; an unreachable server ends the check
    public void updateDeclinedOrNotNeeded() throws Exception {
        Activity main = main("13900000072");
        Recorder none = new Recorder();
        UpdateVersion.newInstance(main, none);
        AppHost.waitFor(() -> none.calls.contains("cancleUpdate"));
        // With no newer version the check reports 已是最新版 through messageShow, then cancleUpdate,
        // and opens no dialog.
        assertEquals("[prepareDo, 已是最新版, cancleUpdate]", none.calls.toString());
        assertNull(ShadowDialog.getLatestDialog());

        server.setVersion(3, 0, "可选更新");
        Recorder later = new Recorder();
        UpdateVersion.newInstance(main, later);
        Dialog optional = offer(null);
        assertEquals("以后再说", text(optional, android.R.id.button2));
        optional.findViewById(android.R.id.button2).performClick();
        AppHost.waitFor(() -> !optional.isShowing());
        assertEquals("[prepareDo, cancle]", later.calls.toString());
        // Declining an optional update starts nothing, in particular no download or installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second argument of 1 makes the update forced: button2 becomes 退出 and leads to closeApp
        // instead of cancle.
        server.setVersion(4, 1, "必须更新");
        Recorder forced = new Recorder();
        UpdateVersion.newInstance(main, forced);
        // optional is still ShadowDialog's latest dialog after its dismissal, so it is passed as
        // the one to skip.
        Dialog forcedOffer = offer(optional);
        assertEquals("退出", text(forcedOffer, android.R.id.button2));
        forcedOffer.findViewById(android.R.id.button2).performClick();
        AppHost.waitFor(() -> !forcedOffer.isShowing());
        assertEquals("[prepareDo, closeApp]", forced.calls.toString());

        server.setVersion(5, 0, "下载不到");
        UpdateVersion.newInstance(main, new Recorder());
        Dialog failing = offer(forcedOffer);
        // The server stops while the offer is already showing, so the download that button1 starts
        // is the request that fails.
        server.stop();
        failing.findViewById(android.R.id.button1).performClick();
        AppHost.waitForToast("下载失败");
        assertNull(shadowOf(app).getNextStartedActivity());
        Recorder unreachable = new Recorder();
        UpdateVersion.newInstance(main, unreachable);
        AppHost.waitFor(() -> unreachable.calls.contains("cancle"));
        // Once the server is gone the check itself fails: it still calls prepareDo, then afterDo
        // and cancle, and shows no offer.
        assertEquals("[prepareDo, afterDo, cancle]", unreachable.calls.toString());
    }

    @Test // the tabs switch pages and toolbars, the search bars open their screens, EventSkip.DoLogin returns to tasks, back hides the task
    public void tabsSwitchPagesAndToolbars() throws Exception {
        Activity main = main("13900000081");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        BottomNavigationView nav = (BottomNavigationView) main.findViewById(R.id.navi_bottom);
        ActionBar bar = ((AppCompatActivity) main).getSupportActionBar();
        TextView title = (TextView) main.findViewById(R.id.toolbar_title);
        // The action bar's custom view is the search entry; on the starting task page it opens
        // SeachActivity with type 2.
        bar.getCustomView().performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SeachActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("type", 0));

        nav.setSelectedItemId(R.id.adress_book);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("联系人", title.getText().toString());
        // On the contacts page the DISPLAY_SHOW_CUSTOM bit is cleared, so the search entry is
        // hidden and the plain title shows.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
        nav.setSelectedItemId(R.id.my_intent);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("搜索指派", ((TextView) bar.getCustomView()).getText().toString());
        bar.getCustomView().performClick();
        assertEquals(SeacherIntentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        nav.setSelectedItemId(R.id.my_task);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("搜索任务", ((TextView) bar.getCustomView()).getText().toString());
        bar.getCustomView().performClick();
        search = shadowOf(app).getNextStartedActivity();
        assertEquals(SeachActivity.class.getName(), search.getComponent().getClassName());
        Activity seach = AppHost.run(search);
        Fragment page = ((AppCompatActivity) seach).getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // The search screen hands the type extra on to the fragment in fl_content as its type
        // argument.
        assertEquals(2, page.getArguments().getInt("type"));

        nav.setSelectedItemId(R.id.person_center);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("我的", title.getText().toString());
        // Loaddata leaves the pager where it is, while DoLogin moves it back to page 0 and
        // reselects my_task in the bottom bar.
        EventBus.getDefault().post(new EventSkip(EventSkip.Loaddata));
        assertEquals(3, pager.getCurrentItem());
        EventBus.getDefault().post(new EventSkip(EventSkip.DoLogin));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.my_task, nav.getSelectedItemId());

        // Back on the main screen moves the task to the background instead of finishing the
        // activity.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test // the share callback screens are declared and open over the stand-in's base classes
    public void shareCallbackScreensOpen() throws Exception {
        // WBShareActivity lives in this package and WXEntryActivity in wxapi; each is resolved
        // from the manifest by class name.
        for (Class<?> c : new Class<?>[]{WBShareActivity.class, WXEntryActivity.class}) {
            Intent intent = new Intent().setClassName(app, c.getName());
            ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            // Only WXEntryActivity is declared exported; the other must resolve as not exported.
            assertEquals(c == WXEntryActivity.class, info.exported);
            Activity screen = AppHost.run(intent);
            assertTrue(screen instanceof WBShareCallBackActivity || screen instanceof WXCallbackActivity);
            assertFalse(screen.isFinishing());
        }
    }
}
