/*
 * Runs the app's task screens under Robolectric against a StubServer, driving them as a user would
 * and checking views, toasts, started intents and what the server stored. Each test creates users
 * on the server through AppHost, saves one as the logged-in user, then runs MainActivity, its list
 * fragments, the new-task form, the contact picker, image selection and the search screens. The
 * static helpers find lists, rows, dialogs and the next started intent; other test classes can
 * call them too. The picker and pickerIntent fields link pickFriends to pickerDone, so pickFriends
 * must run first. Search switches the API base URL through a system property and must restore it.
 */
package com.telvivo.jdzs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.SeacherIntentActivity;
import com.telvivo.jdzs.activity.SelectFriendActivity;
import com.telvivo.jdzs.activity.TaskDetailActivity;
import com.telvivo.jdzs.adapter.SelectFriendEpAdapter;
import com.telvivo.jdzs.fragment.OrderedByTimeFragment;
import com.telvivo.jdzs.modle.FriendVO;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.modle.MyIntentVO;
import com.telvivo.jdzs.modle.MyTaskVO;
import com.telvivo.jdzs.modle.TaskDetailVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.modulebase.common.adapter.BaseAdapter;
import com.telvivo.modulebase.view.RefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.telvivo.jdzs.AppHost.waitFor;
import static com.telvivo.jdzs.AppHost.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskTest extends ServerTestBase {
    /**
     * Counter for unique phone numbers. It is incremented before use, so the first user gets
     * "1390000" + 1001 = 13900001001, and being static it keeps rising across tests.
     */
    private static int phone;
    /**
     * Contact picker opened by the last pickFriends call; tests keep clicking in it, and
     * pickerDone reads its result.
     */
    private Activity picker;
    private Intent pickerIntent;

    /**
     * Signs up with the next phone number, then sets the display name through completeProfile; the
     * returned login carries the token and uid the other helpers need.
     */
    static LoginVO user(StubServer server, String name) throws Exception {
        LoginVO u = AppHost.signUp(server, "1390000" + (1000 + ++phone), "secret1");
        AppHost.completeProfile(u.getToken(), name);
        return u;
    }

    private LoginVO user(String name) throws Exception {
        return user(server, name);
    }

    /**
     * Creates a task from one user to another with "1" and the recipient's uid. The assertions
     * below treat the n-th task created in a test as task id n.
     */
    private static void give(LoginVO from, LoginVO to, String content) throws Exception {
        AppHost.addTask(from.getToken(), "1", "" + to.getUid(), content);
    }

    static AppCompatActivity main() throws Exception {
        return (AppCompatActivity) AppHost.run(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields a new start. The
     * one-element array lets the lambda keep the intent it found.
     */
    static Intent started() throws Exception {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    static Intent started(Class<?> screen) throws Exception {
        Intent i = started();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Runs the work posted to the main looper, such as fragment transactions and dialogs that
     * follow a click; reads right after a click would miss them without it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screens put their confirm or submit action as the first options item.
     */
    static void menu(Activity act) {
        shadowOf(act).clickMenuItem(0);
        idle();
    }

    static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    /**
     * Searches the child fragments of each top-level fragment for the list whose "type" argument
     * matches: 0 is my tasks, 1 its other sub-tab, 2 my assignments. No match ends the test with
     * an AssertionError naming the type.
     */
    static OrderedByTimeFragment list(FragmentActivity act, int type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof OrderedByTimeFragment && c.getArguments().getInt("type") == type) return (OrderedByTimeFragment) c;
        throw new AssertionError("no list " + type);
    }

    static RefreshRecyclerView refresh(Fragment f) {
        return (RefreshRecyclerView) f.getView().findViewById(R.id.refresh);
    }

    static RecyclerView rv(Fragment f) {
        return refresh(f).getRecyclerView();
    }

    /**
     * The adapter's backing list, so items can be counted even when their rows are not bound.
     */
    static List<Object> data(RecyclerView rv) {
        return ((BaseAdapter) rv.getAdapter()).getData();
    }

    /**
     * Rows hold MyTaskVO beans in the task lists and MyIntentVO beans in the assignment and search
     * lists; any other item type fails the cast.
     */
    static String content(RecyclerView rv, int i) {
        Object o = data(rv).get(i);
        return o instanceof MyTaskVO.ListBean ? ((MyTaskVO.ListBean) o).getTaskContent() : ((MyIntentVO.ListBean) o).getTaskContent();
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition gives null for a position with no
     * bound view. Scrolling to the last row of a page also makes these lists load the next page.
     */
    static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Settles first so no load is still replacing rows. The long click opens the dialog fragment
     * tagged "CompeletDoalogFragment"; its tv_status offers "完成" for an open task and "删除" for a
     * finished one, and the offered text is checked before it is clicked.
     */
    static void longPress(RecyclerView rv, int i, Fragment list, String offered) throws Exception {
        AppHost.settle();
        row(rv, i).performLongClick();
        idle();
        TextView tv = (TextView) ((DialogFragment) list.getFragmentManager().findFragmentByTag("CompeletDoalogFragment")).getDialog().findViewById(R.id.tv_status);
        assertEquals(offered, tv.getText().toString());
        tv.performClick();
    }

    /**
     * Calls the API synchronously, outside the UI, to read what the server stored for task id.
     */
    static TaskDetailVO detail(LoginVO u, int id) throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("token", u.getToken());
        p.put("id", id);
        return ApiUtils.service().taskDetail(p).execute().body().getResult();
    }

    /**
     * Opens the picker from the form's add button and checks its "type" extra (0 one-person, 1
     * group). The first group is expanded by clicking its header, its member rows collected, the
     * first n clicked, and the menu confirms. Rows are returned so a test can change the selection
     * and confirm again.
     */
    private List<View> pickFriends(Activity newTask, int type, int n) throws Exception {
        newTask.findViewById(R.id.img_add).performClick();
        pickerIntent = started(SelectFriendActivity.class);
        assertEquals(type, pickerIntent.getIntExtra("type", -1));
        picker = AppHost.run(pickerIntent);
        ViewGroup groups = (ViewGroup) picker.findViewById(R.id.ll_group);
        waitFor(() -> groups.getChildCount() > 0);
        groups.getChildAt(0).findViewById(R.id.fl_parent).performClick();
        ViewGroup members = (ViewGroup) groups.getChildAt(0).findViewById(R.id.ll_child);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < members.getChildCount(); i++) rows.add(members.getChildAt(i));
        for (int i = 0; i < n; i++) rows.get(i).performClick();
        menu(picker);
        return rows;
    }

    /**
     * The picker must have finished, meaning it accepted the selection. Its result is delivered to
     * the caller by hand, as Robolectric does not route activity results.
     */
    private void pickerDone(Activity caller) {
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * Waits for the dialog as well as the fragment, since a DialogFragment creates its Dialog
     * after it is added.
     */
    private static DialogFragment shown(Activity act, String tag) throws Exception {
        FragmentManager fm = ((FragmentActivity) act).getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag(tag) != null && ((DialogFragment) fm.findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) fm.findFragmentByTag(tag);
    }

    // a negative hour cancels the time picker after the date was picked
    static void pickTime(Activity act, int rowId, int y, int m, int d, int h, int min) throws Exception {
        // Months are zero-based as in DatePicker: 2031, 5, 1, 18, 5 appears on the form as
        // "2031-06-01 18:05".
        act.findViewById(rowId).performClick();
        DatePickerDialog date = (DatePickerDialog) shown(act, "datePicker").getDialog();
        date.updateDate(y, m, d);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) shown(act, "timePicker").getDialog();
        // A negative hour is raised to 0 only so updateTime gets a valid value before the cancel
        // button is pressed.
        time.updateTime(Math.max(h, 0), min);
        time.getButton(h < 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static File image(String name) throws Exception {
        return AppHost.image(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    /**
     * The last tile of ll_img_parent is the add tile while fewer than three images are chosen.
     * Clicking it opens SelectImageDialogFragment, and the chosen button starts the gallery or
     * camera intent returned here.
     */
    private static Intent choose(Activity act, int button) throws Exception {
        ViewGroup tiles = (ViewGroup) act.findViewById(R.id.ll_img_parent);
        tiles.getChildAt(tiles.getChildCount() - 1).performClick();
        shown(act, "SelectImageDialogFragment").getDialog().findViewById(button).performClick();
        return started();
    }

    /**
     * Builds a multi-select gallery result: the first file is both the data URI and the first
     * ClipData item, and the rest are added as further items. At least one file is needed, or
     * files[0] throws.
     */
    static void gallery(Activity act, File... files) throws Exception {
        Intent pick = choose(act, R.id.select_photo);
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        data.setClipData(ClipData.newRawUri("", Uri.fromFile(files[0])));
        for (int i = 1; i < files.length; i++) data.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[i])));
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * Grants CAMERA and sets up the media store before the click so the form starts the capture.
     * The image is copied to the EXTRA_OUTPUT path the form asked for, and RESULT_OK comes with
     * null data, as a camera reply does when an output URI was given.
     */
    private static void camera(Activity act) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AppHost.installMediaStore();
        Intent shot = choose(act, R.id.take_photo);
        File out = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(image("shot.png").toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(act).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
    }

    /**
     * The button reads "指派任务" once the card has loaded the contact; clicking earlier would not
     * start the form. AppHost.start returns the controller so a test can later drive the form's
     * lifecycle.
     */
    private ActivityController<? extends Activity> newTaskFromCard(LoginVO to) throws Exception {
        Activity card = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("id", to.getUid()));
        TextView newtask = (TextView) card.findViewById(R.id.newtask);
        waitFor(() -> "指派任务".equals(newtask.getText().toString()));
        newtask.performClick();
        return AppHost.start(started());
    }

    /**
     * Steps in order: an empty query gives a toast, "不存在" shows fl_no_result, and "周报" loads a
     * first page of 10. With the box emptied, reaching row 9 gives the toast instead of a load.
     * The list must come back with 11 rows.
     */
    private RecyclerView search(Intent open) throws Exception {
        Activity s = AppHost.run(open);
        s.findViewById(R.id.tv_action_seach).performClick();
        waitForToast("请输入搜索内容");
        type(s, R.id.ed_seach, "不存在");
        s.findViewById(R.id.tv_action_seach).performClick();
        waitFor(() -> s.findViewById(R.id.fl_no_result).getVisibility() == View.VISIBLE);
        type(s, R.id.ed_seach, "周报");
        s.findViewById(R.id.tv_action_seach).performClick();
        RecyclerView rv = (RecyclerView) s.findViewById(R.id.recycle);
        waitFor(() -> data(rv).size() == 10);
        type(s, R.id.ed_seach, "");
        row(rv, 9);
        waitForToast("请输入搜索内容");
        type(s, R.id.ed_seach, "周报");
        // the network fails for one load-more, then comes back
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, "http://127.0.0.1:1/jdzs/api/");
        row(rv, 0);
        row(rv, 9);
        AppHost.settle();
        // Restored before more() so the next load reaches the server; ending at 11 rows shows the
        // failed load neither added nor dropped rows.
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, server.baseUrl());
        more(rv);
        return rv;
    }

    // scrolled to the end of the first page, the list loads the second
    private static void more(RecyclerView rv) throws Exception {
        // Scrolls to the top first so reaching row 9 is a new scroll to the end.
        row(rv, 0);
        row(rv, 9);
        waitFor(() -> data(rv).size() == 11);
    }

    /**
     * Tasks 1 to 11 are "周报1".."周报11" and task 12 is "买菜", which a "周报" search does not match;
     * with pages of 10, the search shows 10 rows, then 11.
     */
    private LoginVO[] weekly(LoginVO[] ab) throws Exception {
        for (int i = 1; i <= 11; i++) give(ab[0], ab[1], "周报" + i);
        give(ab[0], ab[1], "买菜");
        return ab;
    }

    // my tasks: both sub-tabs, paging, tag, unread badge, pull-to-refresh, the cache offline, a row opens the detail
    @Test
    public void myTasksPageAndFallBackToCache() throws Exception {
        LoginVO a = user("张三"), b = user("李四");
        for (int i = 1; i <= 12; i++) give(a, b, "任务" + i);
        // The comment on task 12 gives the top row, the newest task, an unread badge of "1" and
        // the comment text.
        AppHost.comment(a.getToken(), 12, "快点");
        AppHost.saveLogin(b);
        AppCompatActivity main = main();
        OrderedByTimeFragment tasks = list(main, 0);
        RecyclerView rv = rv(tasks);
        waitFor(() -> data(rv).size() == 10);
        View top = row(rv, 0);
        assertEquals("任务12", text(top, R.id.tv_content));
        assertEquals("张三", text(top, R.id.tv_name));
        assertEquals("新任务", text(top, R.id.tv_tag));
        assertEquals("1", text(top, R.id.tv_has_message));
        assertEquals("快点", text(top, R.id.tv_new_message));
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.tv_has_message).getVisibility());
        // Reaching row 9 loads the second page, which holds the remaining 2 of 12 tasks.
        row(rv, 9);
        waitFor(() -> data(rv).size() == 12);
        AppHost.settle();
        assertEquals("任务1", content(rv, 11));
        assertEquals("任务1", content(rv(list(main, 1)), 0));
        // With the server stopped, the refresh fails and the list falls back to its cache: 10 rows
        // with the newest first, not the 12 loaded.
        server.stop();
        refresh(tasks).showSwipeRefresh();
        waitFor(() -> data(rv).size() != 12);
        assertEquals(10, data(rv).size());
        assertEquals("任务12", content(rv, 0));
        row(rv, 0).performClick();
        Intent open = started(TaskDetailActivity.class);
        assertEquals(12, open.getIntExtra("id", 0));
        assertEquals(0, open.getIntExtra("type", -1));
        assertEquals("张三", open.getStringExtra("name"));
    }

    // the assignments tab offline shows its cached first page, not the last page loaded
    @Test
    public void assignmentsOfflineShowFirstPage() throws Exception {
        LoginVO a = user("张三"), b = user("李四");
        for (int i = 1; i <= 12; i++) give(a, b, "任务" + i);
        AppHost.saveLogin(a);
        OrderedByTimeFragment mine = list(main(), 2);
        RecyclerView rv = rv(mine);
        waitFor(() -> data(rv).size() == 10);
        row(rv, 9);
        waitFor(() -> data(rv).size() == 12);
        AppHost.settle();
        server.stop();
        refresh(mine).showSwipeRefresh();
        waitFor(() -> data(rv).size() != 12);
        assertEquals(10, data(rv).size());
        assertEquals("任务12", content(rv, 0));
    }

    // my assignments: single and grid rows, the empty tasks view; the menu starts a task for three or more
    @Test
    public void myAssignmentsAndGroupTaskFromMenu() throws Exception {
        LoginVO a = user("张三"), b = user("李四"), c = user("王五"), d = user("赵六");
        for (LoginVO u : new LoginVO[]{b, c, d}) AppHost.addContact(a.getToken(), u.getUid(), "");
        give(a, b, "单人任务");
        AppHost.saveLogin(a);
        AppCompatActivity main = main();
        // a has given a task but received none, so the my-tasks list shows its empty view.
        View empty = list(main, 0).getView().findViewById(R.id.fl_notask);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        ((BottomNavigationView) main.findViewById(R.id.navi_bottom)).setSelectedItemId(R.id.my_intent);
        OrderedByTimeFragment mine = list(main, 2);
        RecyclerView rv = rv(mine);
        waitFor(() -> data(rv).size() == 1);
        assertEquals("李四", text(row(rv, 0), R.id.tv_name));
        assertEquals("进行中", text(row(rv, 0), R.id.tv_tag));
        // On the assignments tab the menu opens a new-task form with type 1.
        menu(main);
        Intent intent = started();
        assertEquals(1, intent.getIntExtra("type", 0));
        Activity form = AppHost.run(intent);
        // Two contacts are refused for this form; the third is ticked and the selection confirmed
        // again.
        List<View> people = pickFriends(form, 1, 2);
        waitForToast("至少选择3个联系人");
        people.get(2).performClick();
        menu(picker);
        pickerDone(form);
        assertEquals(3, ((ViewGroup) form.findViewById(R.id.ll_parent)).getChildCount());
        pickTime(form, R.id.rl_end_time, 2031, 0, 1, 9, 30);
        type(form, R.id.ed_content, "三人任务");
        menu(form);
        waitForToast("发布成功");
        refresh(mine).showSwipeRefresh();
        waitFor(() -> data(rv).size() == 2);
        // The new three-person task sits on top as a grid row: the single-person layout is hidden
        // and the third avatar shown.
        View grid = row(rv, 0);
        assertEquals(View.GONE, grid.findViewById(R.id.fl_one).getVisibility());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.img3).getVisibility());
        assertEquals(2, detail(b, 2).getType());
    }

    // long-press: 完成 then 删除 on a task row, and on an assignment row
    @Test
    public void longPressCompletesThenDeletes() throws Exception {
        LoginVO a = user("张三"), b = user("李四");
        give(a, b, "甲");
        give(a, b, "乙");
        AppHost.saveLogin(b);
        OrderedByTimeFragment tasks = list(main(), 0);
        RecyclerView rv = rv(tasks);
        waitFor(() -> data(rv).size() == 2);
        // Row 0 is "乙", the newer task; completing it leaves row 1 as a new task.
        longPress(rv, 0, tasks, "完成");
        waitFor(() -> "已完成".equals(text(row(rv, 0), R.id.tv_tag)));
        assertEquals("新任务", text(row(rv, 1), R.id.tv_tag));
        longPress(rv, 0, tasks, "删除");
        waitForToast("删除任务成功");
        assertEquals(1, data(rv).size());
        assertEquals("甲", content(rv, 0));
        // b's deletion leaves a's assignment list with both tasks; row 1 is the older "甲".
        AppHost.saveLogin(a);
        OrderedByTimeFragment mine = list(main(), 2);
        RecyclerView arv = rv(mine);
        waitFor(() -> data(arv).size() == 2);
        longPress(arv, 1, mine, "完成");
        waitFor(() -> "已完成".equals(text(row(arv, 1), R.id.tv_tag)));
        longPress(arv, 1, mine, "删除");
        waitFor(() -> data(arv).size() == 1);
        assertEquals("乙", content(arv, 0));
    }

    // a task from a contact's card: past and equal times refused, at most three images; both lists show it
    @Test
    public void createTaskFromContactCard() throws Exception {
        LoginVO a = user("张三"), b = user("李四");
        AppHost.addContact(a.getToken(), b.getUid(), "小李");
        AppHost.saveLogin(a);
        Activity form = newTaskFromCard(b).get();
        type(form, R.id.ed_content, "写周报");
        // A date in the past is refused at once with a toast.
        pickTime(form, R.id.rl_end_time, 2020, 0, 1, 8, 0);
        waitForToast("无法选择过去的日期");
        // Cancelling the time step leaves no end time, so submitting asks for one.
        pickTime(form, R.id.rl_end_time, 2031, 0, 1, -1, 0);
        menu(form);
        waitForToast("请选择截止时间");
        pickTime(form, R.id.rl_end_time, 2031, 5, 1, 18, 5);
        assertEquals("2031-06-01 18:05", text(form.getWindow().getDecorView(), R.id.tv_end_time));
        // A reminder equal to the end time is accepted in the picker but refused when submitting.
        pickTime(form, R.id.rl_alter_time, 2031, 5, 1, 18, 5);
        menu(form);
        waitForToast("截止时间和提醒时间不能一样");
        pickTime(form, R.id.rl_alter_time, 2031, 5, 1, 9, 0);
        // This pick is cancelled at the time step; the server still stores the 09:00 reminder.
        pickTime(form, R.id.rl_alter_time, 2032, 0, 1, -1, 0);
        ViewGroup tiles = (ViewGroup) form.findViewById(R.id.ll_img_parent);
        gallery(form, image("a.png"), image("b.png"));
        // Two images plus the add tile make three tiles.
        assertEquals(3, tiles.getChildCount());
        gallery(form, image("c.png"), image("d.png"));
        // The second pick adds only one image: with three images the add tile is gone, and the
        // third tile is an image with a delete button.
        assertEquals(3, tiles.getChildCount());
        assertEquals(View.VISIBLE, tiles.getChildAt(2).findViewById(R.id.ib_delete).getVisibility());
        // Deleting one image brings the add tile back, so the camera can fill the third slot; the
        // server stores three pictures.
        tiles.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        camera(form);
        menu(form);
        waitForToast("发布成功");
        assertTrue(form.isFinishing());
        TaskDetailVO task = detail(b, 1);
        assertEquals("2031-06-01 18:05:00", task.getEndTime());
        assertEquals("2031-06-01 09:00:00", task.getRemindTime());
        assertEquals(3, task.getPic().split(",").length);
        RecyclerView mine = rv(list(main(), 2));
        waitFor(() -> data(mine).size() == 1);
        assertEquals("小李", text(row(mine, 0), R.id.tv_name));
        AppHost.saveLogin(b);
        RecyclerView theirs = rv(list(main(), 0));
        waitFor(() -> data(theirs).size() == 1);
        assertEquals("写周报", text(row(theirs, 0), R.id.tv_content));
    }

    // leaving the form before the reply keeps the app running
    @Test
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        LoginVO a = user("张三"), b = user("李四");
        AppHost.addContact(a.getToken(), b.getUid(), "");
        AppHost.saveLogin(a);
        ActivityController<? extends Activity> form = newTaskFromCard(b);
        pickTime(form.get(), R.id.rl_end_time, 2031, 5, 1, 18, 5);
        type(form.get(), R.id.ed_content, "写周报");
        // Clicks submit without idling, so the reply is still pending when the form is left; the
        // test passes if nothing throws.
        shadowOf(form.get()).clickMenuItem(0);
        AppHost.leave(form);
    }

    // a reminder in the past is refused and not sent
    @Test
    public void pastReminderIsNotSent() throws Exception {
        LoginVO a = user("张三"), b = user("李四");
        AppHost.addContact(a.getToken(), b.getUid(), "");
        AppHost.saveLogin(a);
        Activity form = newTaskFromCard(b).get();
        pickTime(form, R.id.rl_end_time, 2031, 5, 1, 18, 5);
        // A reminder in the past is refused at once; submitting then sends no reminder, so the
        // server stores an empty remind time.
        pickTime(form, R.id.rl_alter_time, 2021, 5, 1, 9, 0);
        waitForToast("截止时间和提醒时间不能设为当前的时间");
        type(form, R.id.ed_content, "写周报");
        menu(form);
        waitForToast("发布成功");
        assertEquals("", detail(b, 1).getRemindTime());
    }

    // recipients of a one-person task: none and more than nine refused, nine taken
    @Test
    public void recipientsOfOnePersonTask() throws Exception {
        LoginVO a = user("张三"), first = user("成员0");
        AppHost.addContact(a.getToken(), first.getUid(), "");
        // Ten contacts in all, 成员0 to 成员9, in one group.
        for (int i = 1; i < 10; i++) AppHost.addContact(a.getToken(), user("成员" + i).getUid(), "");
        AppHost.saveLogin(a);
        Activity form = newTaskFromCard(first).get();
        // Confirming with none selected is refused.
        List<View> rows = pickFriends(form, 0, 0);
        waitForToast("至少选择1个联系人");
        ((ViewGroup) picker.findViewById(R.id.ll_group)).getChildAt(0).findViewById(R.id.cb_selected).performClick();
        menu(picker);
        waitForToast("最多选择9个联系人");
        // Unticking 成员0 leaves nine, so the form's first person is 成员1.
        rows.get(0).performClick();
        menu(picker);
        pickerDone(form);
        ViewGroup people = (ViewGroup) form.findViewById(R.id.ll_parent);
        assertEquals(9, people.getChildCount());
        assertEquals("成员1", text(people.getChildAt(0), R.id.tv_name));
    }

    // search my tasks from the toolbar: empty text, no result, paging to the end (an emptied box or a failed page loses no page); a row opens the detail
    @Test
    public void searchMyTasks() throws Exception {
        LoginVO[] ab = weekly(new LoginVO[]{user("张三"), user("李四")});
        // Task 11 is "周报11", the newest match, so the comment shows on search row 0.
        AppHost.comment(ab[0].getToken(), 11, "快点");
        AppHost.saveLogin(ab[1]);
        main().getSupportActionBar().getCustomView().performClick();
        RecyclerView rv = search(started());
        // Row 10 is the last of the 11 matches; reaching it finds no third page.
        row(rv, 10);
        waitForToast("没有更多数据了...");
        assertEquals("快点", text(row(rv, 0), R.id.tv_new_message));
        row(rv, 0).performClick();
        Intent open = started(TaskDetailActivity.class);
        assertEquals(11, open.getIntExtra("id", 0));
        assertEquals(1, open.getIntExtra("type", 0));
        assertEquals("张三", open.getStringExtra("name"));
    }

    // search my assignments from the assignments tab's toolbar; back from a row's detail the list restarts at page 1
    @Test
    public void searchMyAssignments() throws Exception {
        AppHost.saveLogin(weekly(new LoginVO[]{user("张三"), user("李四")})[0]);
        AppCompatActivity main = main();
        ((BottomNavigationView) main.findViewById(R.id.navi_bottom)).setSelectedItemId(R.id.my_intent);
        main.getSupportActionBar().getCustomView().performClick();
        RecyclerView rv = search(started(SeacherIntentActivity.class));
        row(rv, 0).performClick();
        Intent open = started(TaskDetailActivity.class);
        assertEquals(11, open.getIntExtra("id", 0));
        assertEquals(2, open.getIntExtra("type", 0));
        assertEquals("我", open.getStringExtra("name"));
        Activity d = AppHost.run(open);
        // Delivers the detail screen's result to the search activity; the list restarts at page 1
        // with 10 rows and can then page to 11 again.
        shadowOf((Activity) rv.getContext()).receiveResult(open, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        AppHost.settle();
        assertEquals(10, data(rv).size());
        more(rv);
        row(rv, 10);
        waitForToast("没有更多数据了...");
    }

    // the contact picker: a list that comes back after the user left is dropped; a row view
    // reused for another contact shows and toggles that contact's own tick
    @Test
    public void contactPickerLeftEarlyAndReusedRows() throws Exception {
        LoginVO a = user("张三"), b = user("李四");
        AppHost.addContact(a.getToken(), b.getUid(), "");
        AppHost.saveLogin(a);
        // Opens the picker and leaves while its list is loading; the late reply must not break the
        // app.
        AppHost.leaveAsItOpens(new Intent(app, SelectFriendActivity.class));
        FriendVO.ListBean li = new FriendVO.ListBean(), wang = new FriendVO.ListBean();
        HashMap<String, List<FriendVO.ListBean>> group = new HashMap<>();
        group.put("我的联系人", Arrays.asList(li, wang));
        SelectFriendEpAdapter ep = new SelectFriendEpAdapter(group, new String[]{"我的联系人"}, app);
        // First view for contact 0 with no view to reuse; clicking it ticks that contact.
        View row = ep.getChildView(0, 0, false, null, null);
        row.performClick();
        // The same view is passed back for contact 1, whose checkbox must show unticked despite
        // the view's earlier tick.
        row = ep.getChildView(0, 1, true, row, null);
        assertFalse(((CheckBox) row.findViewById(R.id.cb_selected)).isChecked());
        row.performClick();
        // Both contacts are selected, in the order they were ticked.
        assertEquals(Arrays.asList(li, wang), ep.getBeanList());
    }
}
