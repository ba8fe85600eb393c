/*
 * Drives the settings screens reached from SettingActivity under Robolectric, against the
 * StubServer that ServerTestBase starts for each test. Helpers at the top run the main looper,
 * read view text, fill the two cache folders with known byte counts and open a screen from a
 * settings row through AppHost. The tests click rows, answer dialogs, wait for toasts and pass
 * activity results back by hand with receiveResult, since Robolectric does not carry results
 * between activities itself. Only inviteCancelled installs the CancelledShare shadow of
 * ShareAction, so every other test uses the unshadowed share call.
 */
package com.telvivo.jdzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.jdzs.activity.AboutUSActivity;
import com.telvivo.jdzs.activity.FeedBackActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.MessageHintActivity;
import com.telvivo.jdzs.activity.MessageSettingActivity;
import com.telvivo.jdzs.activity.SettingActivity;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.modulebase.Constant;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens, from SettingActivity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {

    /**
     * Runs the tasks already posted to the main looper, so clicks and dialog dismissals take
     * effect before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Deletes everything under dir depth first but keeps dir itself. listFiles gives null for a
     * missing folder or a plain file, and the loop treats null as empty, so the recursion stops at
     * files and a missing folder is not an error.
     */
    private static void empty(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            empty(f);
            f.delete();
        }
    }

    /**
     * Creates dir if needed and writes a file of that many zero bytes, so its size is known
     * exactly.
     */
    private static File write(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /** Leaves 2 KB in the app's cache dir and 3 KB in the app's own cache folder, and nothing else. */
    private File[] seedCache() throws Exception {
        empty(app.getCacheDir());
        empty(new File(Constant.CACHE_PATH));
        // The second file sits in an img subfolder, so the size shown must count subfolders: 2048
        // + 3072 = 5120 bytes, which the screen shows as 5KB.
        return new File[]{write(app.getCacheDir(), "a.bin", 2048), write(new File(Constant.CACHE_PATH, "img"), "b.jpg", 3072)};
    }

    private Activity settings() throws Exception {
        return AppHost.run(new Intent(app, SettingActivity.class));
    }

    /** Clicks a settings row that opens a screen, and runs that screen. */
    private static Activity open(Activity settings, int row) throws Exception {
        settings.findViewById(row).performClick();
        return AppHost.next();
    }

    @Test // the person page's settings row opens SettingActivity with the size of both cache folders
    public void settingsShowCacheSize() throws Exception {
        AppHost.logIn(server, "13900000441", "设置甲");
        seedCache();
        Activity main = AppHost.run(new Intent(app, MainActivity.class));
        // The main screen's person page holds the fl_setting row, so open works from any activity
        // that contains the row.
        Activity settings = open(main, R.id.fl_setting);
        assertEquals(SettingActivity.class, settings.getClass());
        assertEquals("设置", text(settings, R.id.toolbar_title));
        assertEquals("5KB", text(settings, R.id.tv_clear));
    }

    /** Opens a MessageSettingActivity from a row, taps a choice, and hands its result back. */
    private static void choose(Activity hint, int row, int state, int choice, String toast) throws Exception {
        hint.findViewById(row).performClick();
        // The row starts MessageSettingActivity for a result. Its state extra says which category
        // the screen edits: callers expect 0 for fl_dis and 1 for fl_hint.
        ShadowActivity.IntentForResult started = shadowOf(hint).getNextStartedActivityForResult();
        assertEquals(MessageSettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(state, started.intent.getIntExtra("state", -1));
        Activity setting = AppHost.run(started.intent);
        // A choice of 0 means no option is tapped. Back is pressed, and whatever result that
        // leaves is passed on, so the caller can check that the label stays as it was.
        if (choice == 0) {
            setting.onBackPressed();
            shadowOf(hint).receiveResult(started.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
            return;
        }
        setting.findViewById(choice).performClick();
        // the result in place when the screen finishes: the one the tap set
        int code = shadowOf(setting).getResultCode();
        Intent data = shadowOf(setting).getResultIntent();
        // The toast marks the server's reply; only after it is the screen expected to be
        // finishing.
        AppHost.waitForToast(toast);
        assertTrue(setting.isFinishing());
        // The code and data saved when the tap set them are delivered to the hint screen here,
        // which reaches its onActivityResult.
        shadowOf(hint).receiveResult(started.intent, code, data);
    }

    @Test // each category is switched on the server and its label follows; leaving without a choice keeps it
    public void notificationSwitchesFollowTheResult() throws Exception {
        AppHost.logIn(server, "13900000451", "设置乙");
        Activity hint = open(settings(), R.id.fl_message_hint);
        assertEquals(MessageHintActivity.class, hint.getClass());
        // Closing fl_dis changes only its own label, to 全部关闭, while tv_hint keeps 全部打开. So each
        // row's label follows only its own result.
        choose(hint, R.id.fl_dis, 0, R.id.fl_close, "关闭成功");
        assertEquals("全部关闭", text(hint, R.id.tv_dis));
        assertEquals("全部打开", text(hint, R.id.tv_hint));
        choose(hint, R.id.fl_hint, 1, R.id.fl_close, "关闭成功");
        assertEquals("全部关闭", text(hint, R.id.tv_hint));
        choose(hint, R.id.fl_hint, 1, 0, null);
        assertEquals("全部关闭", text(hint, R.id.tv_hint));
        choose(hint, R.id.fl_dis, 0, R.id.fl_open, "开启成功");
        assertEquals("全部打开", text(hint, R.id.tv_dis));
        // With the server stopped, the close request fails. Backing out then leaves
        // RESULT_CANCELED, so the failed switch hands no change back.
        server.stop();
        hint.findViewById(R.id.fl_dis).performClick();
        Activity failing = AppHost.run(shadowOf(hint).getNextStartedActivityForResult().intent);
        failing.findViewById(R.id.fl_close).performClick();
        AppHost.settle();
        failing.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failing).getResultCode());
    }

    @Test // the user leaves before the reply comes back
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        AppHost.logIn(server, "13900000452", "设置戊");
        // start returns the controller instead of a running activity. This lets AppHost.leave take
        // the screen away while its request is still out. The test asserts nothing and passes as
        // long as no exception escapes.
        ActivityController<? extends Activity> remind = AppHost.start(new Intent(app, MessageSettingActivity.class));
        remind.get().findViewById(R.id.fl_open).performClick();
        AppHost.leave(remind);
        ActivityController<? extends Activity> feedback = AppHost.start(new Intent(app, FeedBackActivity.class));
        ((EditText) feedback.get().findViewById(R.id.ed_content)).setText("提醒时间希望能精确到分钟");
        feedback.get().findViewById(R.id.tv_commite).performClick();
        AppHost.leave(feedback);
        ActivityController<? extends Activity> exit = AppHost.start(new Intent(app, SettingActivity.class));
        // The exit row is clicked and its screen left at once, like the reminder and feedback
        // screens above.
        exit.get().findViewById(R.id.fl_exit).performClick();
        AppHost.leave(exit);
    }

    @Test // 取消 keeps the files; 确定 empties both cache folders, shows 0KB and keeps the login
    public void clearCacheKeepsLogin() throws Exception {
        LoginVO me = AppHost.logIn(server, "13900000471", "设置丙");
        File[] files = seedCache();
        Activity settings = settings();
        settings.findViewById(R.id.fl_clear_cache).performClick();
        // button2 is the dialog's negative button. After 取消, both seeded files must still exist
        // and the label must still read 5KB.
        AppHost.dialog(settings, "dialog").findViewById(android.R.id.button2).performClick();
        idle();
        assertTrue(files[0].exists() && files[1].exists());
        assertEquals("5KB", text(settings, R.id.tv_clear));
        settings.findViewById(R.id.fl_clear_cache).performClick();
        // button1 confirms. After the success toast, both files are gone and the label reads 0KB.
        AppHost.dialog(settings, "dialog").findViewById(android.R.id.button1).performClick();
        AppHost.waitForToast("清除缓存成功");
        assertFalse(files[0].exists() || files[1].exists());
        assertEquals("0KB", text(settings, R.id.tv_clear));
        // Clearing the cache must leave preferences alone, so the token that logIn saved is still
        // there.
        assertEquals(me.getToken(), PreferencesUtil.getString(app, PreferencesUtil.KEY_TOKEN));
    }

    @Test // about us shows the app and its version
    public void aboutUsShowsVersion() throws Exception {
        Activity about = open(settings(), R.id.fl_about_us);
        assertEquals(AboutUSActivity.class, about.getClass());
        assertEquals("关于我们", text(about, R.id.toolbar_title));
        assertEquals("版本 1.0", text(about, R.id.tv_version));
    }

    private static Dialog invite(Activity settings) throws Exception {
        settings.findViewById(R.id.fl_help).performClick();
        // The invite sheet is a dialog fragment that AppHost.dialog finds by its tag.
        return AppHost.dialog(settings, "InventFriendDialogFragment");
    }

    @Test // WeiXin is not open yet; QQ hands the link to the share sheet and reports success, or failure with no sheet
    public void inviteThroughQq() throws Exception {
        Activity settings = settings();
        Dialog sheet = invite(settings);
        sheet.findViewById(R.id.WeiXin).performClick();
        AppHost.waitForToast("功能暂未开放");
        // WeiXin only shows a toast, so no activity has been started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        sheet.findViewById(R.id.QQ).performClick();
        AppHost.waitForToast("分享成功");
        // The QQ share is recorded as a started chooser. Its EXTRA_INTENT holds an ACTION_SEND
        // whose text ends with the app's download link.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://a.app.qq.com/o/simple.jsp?pkgname=com.telvivo.jdzs"));
        idle();
        assertFalse(sheet.isShowing());
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no activity resolves. The chooser therefore cannot open, and the second QQ share reports
        // 分享失败.
        shadowOf(app).checkActivities(true);
        invite(settings).findViewById(R.id.QQ).performClick();
        AppHost.waitForToast("分享失败");
    }

    /** The share SDK's answer when the user backs out of QQ, which the stand-in's share sheet cannot give. */
    @Implements(ShareAction.class)
    public static class CancelledShare {
        @Implementation
        public static void share(Activity act, SHARE_MEDIA platform, String title, String text, String url, UMShareListener listener) {
            // Calls onCancel at once with the platform passed in, so the listener sees the cancel
            // before share returns.
            listener.onCancel(platform);
        }
    }

    /**
     * instrumentedPackages adds com.umeng.socialize to the classes Robolectric instruments.
     * Without it, the shadow would not replace the SDK's ShareAction.share.
     */
    @Test // a QQ share the user backs out of reports 取消分享
    @Config(shadows = CancelledShare.class, instrumentedPackages = "com.umeng.socialize")
    public void inviteCancelled() throws Exception {
        invite(settings()).findViewById(R.id.QQ).performClick();
        AppHost.waitForToast("取消分享");
    }

    @Test // feedback under 10 or over 1000 characters is refused; a good one is sent and the screen closes
    public void feedbackChecksLength() throws Exception {
        AppHost.logIn(server, "13900000501", "设置丁");
        Activity feedback = open(settings(), R.id.fl_feed_back);
        assertEquals(FeedBackActivity.class, feedback.getClass());
        assertEquals("意见反馈", text(feedback, R.id.toolbar_title));
        // The counter shows the current length over 1000 and updates as text is set: 3 characters
        // gives 3/1000.
        assertEquals("0/1000", text(feedback, R.id.tv_hint));
        EditText content = (EditText) feedback.findViewById(R.id.ed_content);
        content.setText("太短了");
        assertEquals("3/1000", text(feedback, R.id.tv_hint));
        feedback.findViewById(R.id.tv_commite).performClick();
        AppHost.waitForToast("请填写10个字以上的问题描述");
        StringBuilder longText = new StringBuilder();
        // 1001 characters is one over the limit, so the upper check fires instead of the
        // 10-character lower one.
        for (int i = 0; i < 1001; i++) longText.append('长');
        content.setText(longText);
        feedback.findViewById(R.id.tv_commite).performClick();
        AppHost.waitForToast("提交内容不能超过1000字");
        // This sentence has 12 characters, which lies between 10 and 1000, so it is sent.
        content.setText("提醒时间希望能精确到分钟");
        feedback.findViewById(R.id.tv_commite).performClick();
        AppHost.waitForToast("意见提交成功!");
        assertTrue(feedback.isFinishing());
    }
}
