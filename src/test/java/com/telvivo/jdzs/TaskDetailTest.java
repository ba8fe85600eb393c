/*
 * Exercises TaskDetailActivity and the screens it opens, under Robolectric against the StubServer
 * that ServerTestBase starts for each test. Each test first seeds data through the API: seed
 * creates users a and b and a task from a to b, task posts a task as multipart parts, and
 * AppHost.comment adds comments. The test then saves a login and opens the detail with screen or
 * open. Many view helpers come from TaskTest through static imports. Since a fresh server is used
 * for each test, the first task is addressed as id 1 throughout, and waitFor polls until replies
 * show in the list or labels.
 */
package com.telvivo.jdzs;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvivo.jdzs.activity.CreateNewMessageActivity;
import com.telvivo.jdzs.activity.FeedBackActivity;
import com.telvivo.jdzs.activity.HeadImageActivity;
import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.activity.JoinListActivity;
import com.telvivo.jdzs.activity.TaskDetailActivity;
import com.telvivo.jdzs.fragment.TaskDetailFragment;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.modle.MyTaskVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.modulebase.ServiceUtil;
import com.telvivo.modulebase.view.RefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import static com.telvivo.jdzs.AppHost.settle;
import static com.telvivo.jdzs.AppHost.waitFor;
import static com.telvivo.jdzs.AppHost.waitForToast;
import static com.telvivo.jdzs.TaskTest.data;
import static com.telvivo.jdzs.TaskTest.detail;
import static com.telvivo.jdzs.TaskTest.idle;
import static com.telvivo.jdzs.TaskTest.menu;
import static com.telvivo.jdzs.TaskTest.row;
import static com.telvivo.jdzs.TaskTest.started;
import static com.telvivo.jdzs.TaskTest.text;
import static com.telvivo.jdzs.TaskTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest extends ServerTestBase {
    /**
     * a creates the seeded tasks and b is the assignee. seed sets both, or a test sets them
     * directly.
     */
    private LoginVO a, b;

    private static RequestBody part(String value) {
        // Each form field is sent as its own multipart part of type ServiceUtil.MULTIPART, the
        // form addTask takes.
        return RequestBody.create(ServiceUtil.MULTIPART, value);
    }

    private void seed(String remind, File... pics) throws Exception {
        a = TaskTest.user(server, "张三");
        b = TaskTest.user(server, "李四");
        task("" + b.getUid(), remind, pics);
    }

    private void task(String ids, String remind, File... pics) throws Exception {
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("token", part(a.getToken()));
        // The type follows the number of assignees. A comma in ids, as with the eleven uids in
        // participantsPaged, gives 2; a single uid gives 1.
        parts.put("type", part(ids.contains(",") ? "2" : "1"));
        parts.put("content", part("整理文档"));
        parts.put("end_time", part("2031-01-01 10:00"));
        parts.put("remind_time", part(remind));
        parts.put("ids", part(ids));
        // pics may be empty; files2Parts builds the pic parts from the pics given. execute() runs
        // the Retrofit call synchronously, so the task exists before any screen opens.
        ApiUtils.service().addTask(parts, ServiceUtil.files2Parts("pic", pics, ServiceUtil.MULTIPART)).execute();
    }

    private static Intent screen(LoginVO u, int type, String name) {
        // Saving u first makes the detail screen act as that user.
        AppHost.saveLogin(u);
        return new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("position", 0).putExtra("id", 1).putExtra("type", type).putExtra("name", name);
    }

    private Activity open(LoginVO u, int type, String name) throws Exception {
        Activity d = AppHost.run(screen(u, type, name));
        // The list starts with the task's header row and body row, so two rows mean the task has
        // loaded. settle then lets the remaining work run before the test clicks.
        waitFor(() -> data(rv(d)).size() >= 2);
        settle();
        return d;
    }

    private static RecyclerView rv(Activity d) {
        return ((RefreshRecyclerView) d.findViewById(R.id.recycle)).getRecyclerView();
    }

    private static String condition(Activity d) {
        // tv_condition shows the action on offer: 完成任务 or 继续任务 for the assignee, and 取消关注 or 关注
        // for the creator.
        return text(d.getWindow().getDecorView(), R.id.tv_condition);
    }

    private static ViewGroup popup(Activity d) throws Exception {
        menu(d);
        // mTitlePopup is private in TaskDetailFragment, so reflection reads it from the activity's
        // first fragment. The assertion fails if menu() did not show the popup.
        Field f = TaskDetailFragment.class.getDeclaredField("mTitlePopup");
        f.setAccessible(true);
        PopupWindow p = (PopupWindow) f.get(((FragmentActivity) d).getSupportFragmentManager().getFragments().get(0));
        assertTrue(p.isShowing());
        return (ViewGroup) p.getContentView();
    }

    private static String items(ViewGroup popup) {
        String s = "";
        // Joins the popup's item labels with a semicolon after each, so a whole menu compares as
        // one string, for example 删除任务;举报;.
        for (int i = 0; i < popup.getChildCount(); i++) s += ((TextView) popup.getChildAt(i)).getText() + ";";
        return s;
    }

    private static void toggle(Activity d, String after, String tag) throws Exception {
        d.findViewById(R.id.fl_compelet).performClick();
        // Waits for both the action label and the header row's tag, so the test moves on only once
        // the click's result shows in both places.
        waitFor(() -> after.equals(condition(d)) && tag.equals(text(row(rv(d), 0), R.id.tv_tag)));
        settle();
    }

    private static void confirm(View v, int button) {
        // The long click opens the copy confirmation. button is button1 to confirm or button2 to
        // cancel, and idle runs what the click posted.
        v.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    // a task opened from my tasks: header, body and comments paged; other people's avatars open their profile
    @Test
    public void taskDetailFromListWithPagedComments() throws Exception {
        seed("");
        // Six comments from each user, interleaved, make 12. The first page holds 10, so the list
        // shows 12 rows including the header and body.
        for (int i = 1; i <= 6; i++) {
            AppHost.comment(a.getToken(), 1, "甲" + i);
            AppHost.comment(b.getToken(), 1, "乙" + i);
        }
        AppHost.saveLogin(b);
        // b's my-tasks list on the main screen holds the one task, and tapping its row starts the
        // detail.
        RecyclerView list = TaskTest.rv(TaskTest.list(TaskTest.main(), 0));
        waitFor(() -> data(list).size() == 1);
        row(list, 0).performClick();
        Activity d = AppHost.run(started(TaskDetailActivity.class));
        assertEquals("张三的指派", text(d.getWindow().getDecorView(), R.id.toolbar_title));
        RecyclerView rv = rv(d);
        waitFor(() -> data(rv).size() == 12);
        View head = row(rv, 0);
        assertEquals("张三", text(head, R.id.user_name));
        assertEquals("整理文档", text(head, R.id.tv_content));
        assertEquals("进行中", text(head, R.id.tv_tag));
        // The body row hides the reminder block because the task was seeded with an empty remind
        // time.
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.rl_hint).getVisibility());
        assertEquals("乙6", text(row(rv, 2), R.id.tv_content));
        assertEquals("李四", text(row(rv, 2), R.id.tv_name));
        // Reaching row 11, the last row of the first page, makes the list load the next page. The
        // two oldest comments bring it to 14, with 甲1 last, so comments run newest first.
        row(rv, 11);
        waitFor(() -> data(rv).size() == 14);
        assertEquals("甲1", text(row(rv, 13), R.id.tv_content));
        // Row 2 is b's own comment and row 3 is a's. The started profile carries a's uid, so the
        // other person's avatar is the one that opens a profile.
        row(rv, 2).findViewById(R.id.img_head).performClick();
        row(rv, 3).findViewById(R.id.img_head).performClick();
        assertEquals(a.getUid(), started(InfoDetailActivity.class).getIntExtra("id", 0));
    }

    // 已读 marks my comments older than the creator's last reading, 未读 the newer ones; none on others'
    @Test
    public void readLabelsFollowCreatorsReading() throws Exception {
        seed("");
        AppHost.comment(b.getToken(), 1, "乙1");
        // Sleeping more than a second on each side of a's reading puts the comments and the
        // reading in different seconds, so before and after stay distinct even if times are kept
        // only to the second.
        Thread.sleep(1100);
        Map<String, Object> p = new HashMap<>();
        p.put("token", a.getToken());
        p.put("id", 1);
        p.put("direction_type", 2);
        // a, the creator, fetches the comment list; this fetch is what the test counts as the
        // creator's reading.
        ApiUtils.service().findTaskCommentList(p).execute();
        Thread.sleep(1100);
        AppHost.comment(b.getToken(), 1, "乙2");
        AppHost.comment(a.getToken(), 1, "甲1");
        RecyclerView rv = rv(open(b, 0, "张三"));
        waitFor(() -> data(rv).size() == 5);
        // Rows, newest first: 0 header, 1 body, 2 甲1 (a's own, no label), 3 乙2 (after the reading,
        // 未读), 4 乙1 (before it, 已读).
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.tv_status).getVisibility());
        assertEquals("未读", text(row(rv, 3), R.id.tv_status));
        assertEquals("已读", text(row(rv, 4), R.id.tv_status));
    }

    // complete, then reopen a task from its detail
    @Test
    public void completeAndReopenTask() throws Exception {
        seed("");
        Activity d = open(b, 0, "张三");
        assertEquals("完成任务", condition(d));
        AppHost.comment(a.getToken(), 1, "甲1");
        // a's comment, added after the screen opened, appears in the list that follows, 3 rows in
        // all, so completing reloads the list. The server's condition reads 3 after completing and
        // 2 after reopening.
        toggle(d, "继续任务", "已完成");
        assertEquals(3, data(rv(d)).size());
        assertEquals(3, detail(b, 1).getCondition());
        toggle(d, "完成任务", "进行中");
        assertEquals(2, detail(b, 1).getCondition());
    }

    // leaving the detail or the comment form before the reply keeps the app running
    @Test
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        seed("");
        // left as soon as it opens, before the task comes back
        AppHost.leaveAsItOpens(screen(b, 0, "张三"));
        AppHost.leaveAsItOpens(screen(a, 2, "我"));
        ActivityController<? extends Activity> c = AppHost.start(new Intent(app, CreateNewMessageActivity.class).putExtra("id", 1).putExtra("type", 1));
        type(c.get(), R.id.ed_message, "已收到");
        // Menu item 0 sends the comment, and the screen is left before the reply.
        shadowOf(c.get()).clickMenuItem(0);
        AppHost.leave(c);
        c = AppHost.start(screen(b, 0, "张三"));
        settle();
        c.get().findViewById(R.id.fl_compelet).performClick();
        AppHost.leave(c);
        c = AppHost.start(screen(b, 0, "张三"));
        settle();
        ViewGroup menu = popup(c.get());
        // 删除任务 is offered here because the complete request from the previous screen reached the
        // server even though that screen was left.
        assertEquals("删除任务;举报;", items(menu));
        menu.getChildAt(0).performClick();
        AppHost.leave(c);
    }

    // unfollow and follow an assignment again; its comments page too
    @Test
    public void unfollowAndFollowAssignment() throws Exception {
        seed("");
        // Twelve comments from b fill a first page of 10 and a second page of 2, which the 12-row
        // and 14-row waits below reflect.
        for (int i = 1; i <= 12; i++) AppHost.comment(b.getToken(), 1, "乙" + i);
        Activity d = open(a, 2, "我");
        RecyclerView rv = rv(d);
        waitFor(() -> data(rv).size() == 12);
        row(rv, 11);
        waitFor(() -> data(rv).size() == 14);
        // Opened by the creator with type 2, the action reads 取消关注. Toggling flips it, and the
        // header tag changes with it.
        assertEquals("取消关注", condition(d));
        toggle(d, "关注", "已完成");
        toggle(d, "取消关注", "进行中");
    }

    // the reminder and do-not-disturb switches of a task with a reminder time
    @Test
    public void reminderAndDoNotDisturbSwitches() throws Exception {
        // With a remind time, the body row shows the reminder block with that time.
        seed("2031-01-01 09:00");
        View body = row(rv(open(b, 0, "张三")), 1);
        assertEquals(View.VISIBLE, body.findViewById(R.id.rl_hint).getVisibility());
        assertEquals("2031-01-01 09:00", text(body, R.id.hint_time));
        CheckBox hint = (CheckBox) body.findViewById(R.id.sw_hint), quiet = (CheckBox) body.findViewById(R.id.sw_message);
        // The reminder starts on and do-not-disturb off. Each click is then checked on the server:
        // remind status 2 after turning it off, disturb status 1 after switching quiet on, and
        // remind status 1 after turning it back on.
        assertTrue(hint.isChecked());
        assertFalse(quiet.isChecked());
        hint.performClick();
        waitFor(() -> detail(b, 1).getRemindStatus() == 2);
        quiet.performClick();
        waitFor(() -> detail(b, 1).getDisturbStatus() == 1);
        hint.performClick();
        waitFor(() -> detail(b, 1).getRemindStatus() == 1);
    }

    // a comment with text and a picture; none and over 1000 characters refused; the detail reloads and pages on
    @Test
    public void commentWithPicture() throws Exception {
        seed("");
        // Ten of a's comments fill exactly one page.
        for (int i = 1; i <= 10; i++) AppHost.comment(a.getToken(), 1, "甲" + i);
        Activity d = open(b, 0, "张三");
        RecyclerView rv = rv(d);
        d.findViewById(R.id.fl_new_message).performClick();
        Intent write = started(CreateNewMessageActivity.class);
        assertEquals(1, write.getIntExtra("type", 0));
        assertEquals(1, write.getIntExtra("id", 0));
        Activity c = AppHost.run(write);
        menu(c);
        waitForToast("请填写消息内容或者上传图片");
        // new char[1001] holds 1001 zero chars, and replace turns each into 字, giving one
        // character over the limit.
        type(c, R.id.ed_message, new String(new char[1001]).replace('\0', '字'));
        menu(c);
        waitForToast("输入内容不能超过1000字");
        type(c, R.id.ed_message, "已收到");
        TaskTest.gallery(c, TaskTest.image("m.png"));
        menu(c);
        waitForToast("创建消息成功");
        assertTrue(c.isFinishing());
        // The result is passed back by hand, and the detail reloads with the new comment first, at
        // row 2.
        shadowOf(d).receiveResult(write, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitFor(() -> "已收到".equals(text(row(rv, 2), R.id.tv_content)));
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.img1).getVisibility());
        // After the reload, the first page is the new comment and 甲10 to 甲2. Paging adds 甲1 as the
        // thirteenth row.
        row(rv, 11);
        waitFor(() -> data(rv).size() == 13);
        assertEquals("甲1", text(row(rv, 12), R.id.tv_content));
    }

    // delete from the detail's popup, offered once the task is completed; my tasks drops the row
    @Test
    public void deleteFromPopupOnceCompleted() throws Exception {
        seed("");
        // A second task for b gives b two rows. Newest comes first, so row 1 is the first task, id
        // 1.
        task("" + b.getUid(), "");
        AppHost.saveLogin(b);
        FragmentActivity main = TaskTest.main();
        RecyclerView list = TaskTest.rv(TaskTest.list(main, 0));
        waitFor(() -> data(list).size() == 2);
        row(list, 1).performClick();
        Intent open = started();
        Activity d = AppHost.run(open);
        waitFor(() -> "完成任务".equals(condition(d)));
        settle();
        // Before completion the popup holds only 举报; after completing, 删除任务 is added in front of
        // it.
        assertEquals("举报;", items(popup(d)));
        toggle(d, "继续任务", "已完成");
        ViewGroup menu = popup(d);
        assertEquals("删除任务;举报;", items(menu));
        menu.getChildAt(0).performClick();
        waitForToast("删除任务成功");
        assertTrue(d.isFinishing());
        // The result carries the deleted row's position, 1, and the main screen uses it to drop
        // that row, leaving only task 2.
        assertEquals(1, shadowOf(d).getResultIntent().getIntExtra("position", -1));
        shadowOf(main).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        // Advances the paused main looper by 300 ms, so work that is delayed after the result
        // arrives runs before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, data(list).size());
        assertEquals(2, ((MyTaskVO.ListBean) data(list).get(0)).getIdX());
    }

    // report a task from the popup: fewer than 10 and more than 500 characters refused
    @Test
    public void reportFromPopup() throws Exception {
        seed("");
        // The task is not completed, so the popup's first item is 举报.
        popup(open(b, 0, "张三")).getChildAt(0).performClick();
        Intent intent = started(FeedBackActivity.class);
        assertEquals(1, intent.getIntExtra("id", 0));
        Activity f = AppHost.run(intent);
        View page = f.getWindow().getDecorView();
        assertEquals("举报", text(page, R.id.toolbar_title));
        type(f, R.id.ed_content, "太短了");
        f.findViewById(R.id.tv_commite).performClick();
        waitForToast("请填写10个字以上的举报内容");
        type(f, R.id.ed_content, new String(new char[501]).replace('\0', '违'));
        // The counter goes past its limit, to 501/500, instead of blocking input; the check
        // happens on submit.
        assertEquals("501/500", text(page, R.id.tv_hint));
        f.findViewById(R.id.tv_commite).performClick();
        waitForToast("提交内容不能超过500字");
        type(f, R.id.ed_content, "这个任务含有违规的广告内容");
        f.findViewById(R.id.tv_commite).performClick();
        waitForToast("您的举报已提交");
        assertTrue(f.isFinishing());
    }

    // participants of a task for eleven people, paged, with the completed tag; a row opens the profile
    @Test
    public void participantsPaged() throws Exception {
        // Eleven assignees: b, done and nine members. Their uids are joined by commas, so task
        // sends type 2.
        a = TaskTest.user(server, "张三");
        b = TaskTest.user(server, "李四");
        LoginVO done = TaskTest.user(server, "王五");
        String ids = b.getUid() + "," + done.getUid();
        for (int i = 0; i < 9; i++) ids += "," + TaskTest.user(server, "成员" + i).getUid();
        task(ids, "");
        Map<String, Object> p = new HashMap<>();
        p.put("token", done.getToken());
        p.put("id", 1);
        p.put("type", 1);
        // done marks its part of the task through taskOperate before the screen opens, so that
        // member shows 已完成.
        p.put("status", 2);
        ApiUtils.service().taskOperate(p).execute();
        View persons = row(rv(open(b, 0, "张三")), 1).findViewById(R.id.rl_persons);
        assertEquals(View.VISIBLE, persons.getVisibility());
        persons.performClick();
        Activity j = AppHost.run(started(JoinListActivity.class));
        // The list lies somewhere inside fl_content, so refreshIn searches the view tree for it.
        RecyclerView rv = refreshIn(j.findViewById(R.id.fl_content)).getRecyclerView();
        waitFor(() -> data(rv).size() >= 10);
        // The first page holds 10 members; reaching row 9 loads the eleventh. Rows follow the ids
        // order: b with no tag, then done, then the members up to 成员8.
        row(rv, 9);
        waitFor(() -> data(rv).size() == 11);
        assertEquals("已完成", text(row(rv, 1), R.id.tv_tag));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.tv_tag).getVisibility());
        assertEquals("成员8", text(row(rv, 10), R.id.tv_name));
        row(rv, 1).performClick();
        assertEquals(done.getUid(), started(InfoDetailActivity.class).getIntExtra("id", 0));
    }

    private static RefreshRecyclerView refreshIn(View v) {
        // Depth-first search that returns the first RefreshRecyclerView in v's tree, or null. A
        // view that is not a ViewGroup ends its branch.
        if (v instanceof RefreshRecyclerView) return (RefreshRecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RefreshRecyclerView r = refreshIn(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    // copy the task's text and a comment's text; 取消 copies nothing
    @Test
    public void copyTaskAndCommentText() throws Exception {
        seed("");
        AppHost.comment(a.getToken(), 1, "请尽快");
        RecyclerView rv = rv(open(b, 0, "张三"));
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> data(rv).size() == 3);
        // Cancelling leaves the clipboard empty. The dismissed dialog is still the latest one, so
        // its message can be read afterward.
        confirm(row(rv, 0).findViewById(R.id.head_view), android.R.id.button2);
        assertEquals("确认复制文本？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertFalse(cm.hasPrimaryClip());
        // A long click on the header's head_view copies the task text. A long click on fl_parent
        // in row 2 copies that comment's text.
        confirm(row(rv, 0).findViewById(R.id.head_view), android.R.id.button1);
        waitForToast("复制成功！");
        assertEquals("整理文档", cm.getText().toString());
        confirm(row(rv, 2).findViewById(R.id.fl_parent), android.R.id.button1);
        assertEquals("请尽快", cm.getText().toString());
    }

    // tapping the task's second picture opens it full screen
    @Test
    public void pictureOpensFullScreen() throws Exception {
        seed("", TaskTest.image("p1.png"), TaskTest.image("p2.png"));
        View head = row(rv(open(b, 0, "张三")), 0);
        // Two pictures fill img1 and img2 and leave img3 hidden.
        assertEquals(View.GONE, head.findViewById(R.id.img3).getVisibility());
        head.findViewById(R.id.img2).performClick();
        Intent preview = started(HeadImageActivity.class);
        // pic holds the uploaded pictures separated by commas. Index 1 is the second picture, the
        // one shown in img2.
        assertEquals(detail(b, 1).getPic().split(",")[1], preview.getStringExtra("url"));
        AppHost.run(preview);
    }
}
