package com.telvivo.jdzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.jdzs.activity.AddFriendActivity;
import com.telvivo.jdzs.activity.AddToGroupActivity;
import com.telvivo.jdzs.activity.AddToGroupAndHintActivity;
import com.telvivo.jdzs.activity.EditOthersInfoActivity;
import com.telvivo.jdzs.activity.HeadImageActivity;
import com.telvivo.jdzs.activity.InfoDetailActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.MannageGroupActivity;
import com.telvivo.jdzs.activity.SeachActivity;
import com.telvivo.jdzs.fragment.AdressBookFragment;
import com.telvivo.jdzs.fragment.dialogfragment.EditGroupDialogFragment;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.utils.ApiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts and groups through their screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends ServerTestBase {
    /**
     * Raised once in each setUp, so each test gets its own block of ten phone numbers and never
     * registers one that an earlier test in the same run already used.
     */
    private static int seq;
    private long base;
    /**
     * Only me is logged in and saved in the app; the other three are signed up with completed
     * profiles and are acted on only through their tokens or ids.
     */
    private LoginVO me, li, wang, zhao;
    private String team;
    /**
     * Set by contacts(); page and book read the address book fragment from this controller, so
     * they only work after contacts has run.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Example: the first test gives seq 1 and base 13960000010, so mobile(0) is 13960000010
        // and mobile(9) is 13960000019, the top of the block.
        base = 13960000000L + 10 * ++seq;
    }

    private String mobile(int k) {
        return String.valueOf(base + k);
    }

    /**
     * Leaves this state: li is in the default group with remark 老李, wang is in team with no
     * remark, and zhao is not a friend. Tests rely on zhao being a stranger.
     */
    private void seed() throws Exception {
        me = AppHost.logIn(server, mobile(0), "张三");
        li = user(1, "李四");
        wang = user(2, "王五");
        zhao = user(3, "赵六");
        team = group("同事");
        member(li, "老李", "");
        member(wang, "", team);
    }

    private LoginVO user(int k, String name) throws Exception {
        LoginVO u = AppHost.signUp(server, mobile(k), "secret1");
        AppHost.completeProfile(u.getToken(), name);
        return u;
    }

    /**
     * Always puts me's token first, then the pairs in order. A later "token" pair would overwrite
     * it, and an odd count of arguments throws ArrayIndexOutOfBoundsException.
     */
    private Map<String, Object> params(Object... kv) {
        Map<String, Object> p = new HashMap<>();
        p.put("token", me.getToken());
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    /**
     * Returns the new group's id as a string, ready to pass as group_id in member.
     */
    private String group(String name) throws Exception {
        return ApiUtils.service().addGroup(params("group_name", name)).execute().body().getResult().getId() + "";
    }

    /**
     * An empty group string leaves group_id empty; in seed that puts li in the default group, as
     * the first row of book shows.
     */
    private void member(LoginVO f, String remark, String group) throws Exception {
        ApiUtils.service().addMember(params("id", f.getUid(), "remark_name", remark, "group_id", group)).execute();
    }

    /**
     * If polling times out, the value is read once more and compared with assertEquals, so the
     * failure shows both texts rather than a bare timeout. If that last read happens to match, the
     * check passes.
     */
    private static void until(String expected, Callable<String> actual) throws Exception {
        try {
            AppHost.waitFor(() -> expected.equals(actual.call()));
        } catch (AssertionError e) {
            assertEquals(expected, actual.call());
        }
    }

    /**
     * The view must exist and be a TextView. An EditText qualifies, which is how rows reads group
     * names from the edit fields.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Depth-first, so the first match in child order wins. isShown also requires every ancestor to
     * be visible, so rows inside a collapsed or hidden group are skipped.
     */
    private static TextView find(View v, String s) {
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), s);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Climbs from the matched text to the nearest ancestor with a click listener. This lets a test
     * tap a row by its label when only the row itself listens. A label with no listening ancestor
     * ends in an exception, not a clean failure.
     */
    private static void click(View root, String s) {
        View v = find(root, s);
        if (v == null) {
            fail("no " + s);
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Window views are scanned from the end of the list back, so a popup added after the
     * activity's own window is searched first, and the click stays inside the window that matched.
     */
    private static void popup(String s) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (find(windows.get(i), s) != null) {
                click(windows.get(i), s);
                return;
            }
        }
        fail("no popup row " + s);
    }

    /**
     * Robolectric hands the activity a menu item with id 0 as if the user had picked it, so the
     * screen's selection handler runs whatever it does for that item.
     */
    private static void menu(Activity a) {
        shadowOf(a).clickMenuItem(0);
    }

    /**
     * Blocks until the app starts some activity, runs it through resume and checks that it is of
     * the expected class.
     */
    private static Activity open(Class<?> expected) throws Exception {
        Activity a = AppHost.next();
        assertEquals(expected, a.getClass());
        return a;
    }

    /**
     * Nothing returns results on its own in these tests. This waits for done to finish, passes its
     * result code and data to caller under done's own intent, then lets the Looper run once so
     * caller's result handler has run before the next check.
     */
    private static void back(Activity caller, Activity done) throws Exception {
        AppHost.waitFor(done::isFinishing);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        AppHost.waitFor(() -> true);
    }

    /**
     * Reads the text with that id from each direct child in order. Example: a group holding 王五 and
     * 赵六 gives "王五,赵六", and an empty list gives "".
     */
    private static String rows(View list, int id) {
        StringBuilder sb = new StringBuilder();
        ViewGroup g = (ViewGroup) list;
        for (int i = 0; i < g.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(text(g.getChildAt(i), id));
        }
        return sb.toString();
    }

    /**
     * Selects the contacts tab in the bottom navigation, then waits until the first group row has
     * loaded, so book() sees server data and not an empty layout.
     */
    private MainActivity contacts() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.navi_bottom)).setSelectedItemId(R.id.adress_book);
        AppHost.waitFor(() -> book().startsWith("我的联系人"));
        return main.get();
    }

    /**
     * Returns null when no AdressBookFragment is attached, which makes callers fail with
     * NullPointerException.
     */
    private View page() {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AdressBookFragment) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Each group becomes "title count names;", with the count only when its view is visible. An
     * empty group yields "家人 ;", and the final replace turns that into "家人;". Example: seed plus
     * an empty 家人 group gives "我的联系人 1人 老李;同事 1人 王五;家人;".
     */
    private String book() {
        ViewGroup groups = page().findViewById(R.id.ll_group);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < groups.getChildCount(); i++) {
            View g = groups.getChildAt(i);
            sb.append(text(g, R.id.tv_status));
            if (g.findViewById(R.id.tv_number).getVisibility() == View.VISIBLE) {
                sb.append(' ').append(text(g, R.id.tv_number));
            }
            sb.append(' ').append(rows(g.findViewById(R.id.ll_child), R.id.tv_name)).append(';');
        }
        return sb.toString().replace(" ;", ";");
    }

    /**
     * Sends one down, a run of moves from y 120 to 900 in steps of 60, and an up, all stamped with
     * the same time, so the drag is long enough to start a refresh. The Looper clock is then
     * advanced by a second.
     */
    private void pull() throws Exception {
        SwipeRefreshLayout swipe = page().findViewById(R.id.swiperefreshlayout);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // onAnimationEnd is not public, so it is called by reflection on the child at index 1 to
        // end that child's animation. Then the method waits for refreshing to turn off once the
        // reload has come back.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));
        AppHost.waitFor(() -> !swipe.isRefreshing());
    }

    /**
     * A tv_sign text starting with "ID:" is taken as the sign that the profile reply has been
     * bound.
     */
    private Activity card(LoginVO u) throws Exception {
        Activity a = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("id", u.getUid()));
        AppHost.waitFor(() -> text(root(a), R.id.tv_sign).startsWith("ID:"));
        return a;
    }

    private Intent intent(Class<?> screen) {
        return new Intent(app, screen);
    }

    @Test
    public void contactsShowGroupsCountsAndCache() throws Exception {
        seed();
        group("家人");
        contacts();
        assertEquals("我的联系人 1人 老李;同事 1人 王五;家人;", book());
        View first = ((ViewGroup) page().findViewById(R.id.ll_group)).getChildAt(0);
        first.findViewById(R.id.fl_parent).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.ll_child).getVisibility());
        first.findViewById(R.id.fl_parent).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_child).getVisibility());
        member(zhao, "", team);
        pull();
        assertEquals("我的联系人 1人 老李;同事 2人 王五,赵六;家人;", book());
        click(page(), "赵六");
        assertEquals(zhao.getUid(), open(InfoDetailActivity.class).getIntent().getIntExtra("id", 0));
        server.stop();
        pull();
        assertEquals("我的联系人 1人 老李;同事 2人 王五,赵六;家人;", book());
    }

    @Test
    public void searchContactsByNameOrPhone() throws Exception {
        seed();
        contacts();
        // An empty query only toasts. 王 matches wang alone among me's friends. A part of li's
        // number finds li. zhao's full number finds nothing, because zhao is not a friend.
        page().findViewById(R.id.fl_seach).performClick();
        Activity s = open(SeachActivity.class);
        RecyclerView list = s.findViewById(R.id.recycle);
        s.findViewById(R.id.tv_action_seach).performClick();
        AppHost.waitForToast("请输入搜索内容");
        type(root(s), R.id.ed_seach, "王");
        s.findViewById(R.id.tv_action_seach).performClick();
        until("王五", () -> rows(list, R.id.tv_name));
        // Example: with base 13960000010, mobile(1) is 13960000011 and substring(6) is "00011", a
        // partial number that matches only li among me's contacts.
        type(root(s), R.id.ed_seach, mobile(1).substring(6));
        s.findViewById(R.id.tv_action_seach).performClick();
        until("李四", () -> rows(list, R.id.tv_name));
        list.getChildAt(0).performClick();
        assertEquals(li.getUid(), open(InfoDetailActivity.class).getIntent().getIntExtra("id", 0));
        type(root(s), R.id.ed_seach, mobile(3));
        s.findViewById(R.id.tv_action_seach).performClick();
        AppHost.waitFor(() -> s.findViewById(R.id.fl_no_result).getVisibility() == View.VISIBLE);
        until("", () -> rows(list, R.id.tv_name));
    }

    @Test
    public void addFriendByPhoneIntoPickedGroup() throws Exception {
        seed();
        MainActivity a = contacts();
        menu(a);
        popup("添加");
        Activity add = open(AddFriendActivity.class);
        View v = root(add);
        v.findViewById(R.id.tv_action_seach).performClick();
        AppHost.waitForToast("请输入正确的手机号!");
        type(v, R.id.ed_seach, "1234567");
        v.findViewById(R.id.tv_action_seach).performClick();
        AppHost.waitForToast("手机号码格式不正确!");
        type(v, R.id.ed_seach, mobile(9));
        v.findViewById(R.id.tv_action_seach).performClick();
        AppHost.waitForToast("没有相关数据");
        assertEquals(View.GONE, v.findViewById(R.id.rl_parent).getVisibility());
        type(v, R.id.ed_seach, mobile(1));
        v.findViewById(R.id.tv_action_seach).performClick();
        until("李四", () -> text(v, R.id.tv_name));
        v.findViewById(R.id.tv_add).performClick();
        AppHost.waitForToast("已是好友，不能重复添加!");
        type(v, R.id.ed_seach, mobile(3));
        v.findViewById(R.id.tv_action_seach).performClick();
        until("赵六", () -> text(v, R.id.tv_name));
        assertEquals("ID:" + mobile(3), text(v, R.id.tv_id));
        v.findViewById(R.id.tv_add).performClick();
        Activity hint = open(AddToGroupAndHintActivity.class);
        assertEquals(zhao.getUid() + "", hint.getIntent().getStringExtra("id"));
        hint.findViewById(R.id.fl_group).performClick();
        Activity pick = open(AddToGroupActivity.class);
        assertEquals("添加联系人", text(root(pick), R.id.toolbar_title));
        // Lists only the groups seed made, because this test creates no 家人 group.
        until("我的联系人,同事", () -> rows(pick.findViewById(R.id.ll_parent), R.id.tv_name));
        click(root(pick), "同事");
        back(hint, pick);
        assertEquals("同事", text(root(hint), R.id.tv_text));
        type(root(hint), R.id.ed_hint, "小赵");
        menu(hint);
        AppHost.waitForToast("已添加");
        assertTrue(hint.isFinishing());
        add.onBackPressed();
        back(a, add);
        until("我的联系人 1人 老李;同事 2人 王五,小赵;", this::book);
    }

    @Test
    public void profileCardForFriendAndStranger() throws Exception {
        seed();
        Activity friend = card(li);
        View v = root(friend);
        assertEquals("李四 ID:" + mobile(1) + " 老李 我的联系人 指派任务",
                text(v, R.id.tv_name) + " " + text(v, R.id.tv_sign) + " " + text(v, R.id.tv_remark) + " "
                        + text(v, R.id.tv_group) + " " + text(v, R.id.newtask));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_addinfo).getVisibility());
        AppHost.waitFor(() -> ((Toolbar) friend.findViewById(R.id.toolbar)).getMenu().size() == 1);
        Activity stranger = card(zhao);
        View s = root(stranger);
        assertEquals("添加好友", text(s, R.id.newtask));
        for (int id : new int[]{R.id.tv_addinfo, R.id.fl_addtogroup, R.id.fl_add, R.id.ll_remark}) {
            assertEquals(View.GONE, s.findViewById(id).getVisibility());
        }
        AppHost.waitFor(() -> ((Toolbar) stranger.findViewById(R.id.toolbar)).getMenu().size() == 0);
        s.findViewById(R.id.newtask).performClick();
        assertEquals(zhao.getUid() + "", open(AddToGroupAndHintActivity.class).getIntent().getStringExtra("id"));
        // v still belongs to li's card. With no uploaded avatar the head screen gets an empty url,
        // and tapping the image closes it.
        v.findViewById(R.id.img_head).performClick();
        Activity head = open(HeadImageActivity.class);
        assertEquals("", head.getIntent().getStringExtra("url"));
        head.findViewById(R.id.img_head).performClick();
        assertTrue(head.isFinishing());
        // An id with no user toasts, and tapping its head image starts no screen.
        Activity ghost = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class).putExtra("id", 999999));
        AppHost.waitForToast("用户不存在");
        ghost.findViewById(R.id.img_head).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void editRemarksFromProfileCard() throws Exception {
        seed();
        Activity c = card(li);
        c.findViewById(R.id.tv_addinfo).performClick();
        Activity edit = open(EditOthersInfoActivity.class);
        assertEquals("老李", text(root(edit), R.id.ed_name));
        // This name is 16 characters, one over the 15 limit. The remark below is 121 copies of one
        // character, one over 120.
        type(root(edit), R.id.ed_name, "一二三四五六七八九十一二三四五六");
        menu(edit);
        AppHost.waitForToast("备注姓名不能超过15字");
        type(root(edit), R.id.ed_name, "李总");
        type(root(edit), R.id.ed_remark, new String(new char[121]).replace('\0', '备'));
        menu(edit);
        AppHost.waitForToast("备注信息不能超过120字");
        type(root(edit), R.id.ed_remark, "负责采购");
        menu(edit);
        // Saving finishes the edit screen; after back, the card shows the new remark and note.
        back(c, edit);
        until("李总 负责采购", () -> text(root(c), R.id.tv_remark) + " " + text(root(c), R.id.tv_add));
    }

    @Test
    public void moveFriendAndCreateGroupInPicker() throws Exception {
        seed();
        Activity c = card(wang);
        assertEquals("同事", text(root(c), R.id.tv_group));
        c.findViewById(R.id.fl_addtogroup).performClick();
        Activity pick = open(AddToGroupActivity.class);
        assertEquals("修改分组", text(root(pick), R.id.toolbar_title));
        pick.findViewById(R.id.rl_addnewgroup).performClick();
        Dialog d = AppHost.dialog(pick, "AddGroupDialogFragment");
        d.findViewById(R.id.tv_sure).performClick();
        AppHost.waitForToast("请填写分组名称");
        type(d.getWindow().getDecorView(), R.id.ed_name, "客户");
        d.findViewById(R.id.tv_sure).performClick();
        back(c, pick);
        until("客户", () -> text(root(c), R.id.tv_group));
        c.findViewById(R.id.fl_addtogroup).performClick();
        Activity pick2 = open(AddToGroupActivity.class);
        until("我的联系人,同事,客户", () -> rows(pick2.findViewById(R.id.ll_parent), R.id.tv_name));
        click(root(pick2), "我的联系人");
        back(c, pick2);
        until("我的联系人", () -> text(root(c), R.id.tv_group));
    }

    @Test
    public void deleteFriendFromProfilePopup() throws Exception {
        seed();
        contacts();
        click(page(), "老李");
        Activity c = open(InfoDetailActivity.class);
        AppHost.waitFor(() -> text(root(c), R.id.tv_remark).equals("老李"));
        menu(c);
        popup("删除好友");
        AppHost.waitForToast("删除联系人成功");
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        main.pause().resume();
        until("我的联系人;同事 1人 王五;", this::book);
    }

    @Test
    public void manageGroupsFromContactsPopup() throws Exception {
        seed();
        MainActivity a = contacts();
        menu(a);
        popup("管理分组");
        Activity g = open(MannageGroupActivity.class);
        ViewGroup list = g.findViewById(R.id.ll_parent);
        until("我的联系人,同事", () -> rows(list, R.id.ed_name));
        list.getChildAt(0).findViewById(R.id.tv_delet).performClick();
        AppHost.waitForToast("默认分组不能删除");
        g.findViewById(R.id.fl_add_group).performClick();
        Dialog d = AppHost.dialog(g, "AddGroupDialogFragment");
        type(d.getWindow().getDecorView(), R.id.ed_name, "家人");
        d.findViewById(R.id.tv_sure).performClick();
        until("我的联系人,同事,家人", () -> rows(list, R.id.ed_name));
        EditText name = list.getChildAt(1).findViewById(R.id.ed_name);
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.waitForToast("分组名称不能为空");
        name.setText("团队");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        until("我的联系人,团队,家人", () -> rows(list, R.id.ed_name));
        list.getChildAt(2).findViewById(R.id.tv_delet).performClick();
        AppHost.dialog(g, "DeletGroupDialogFragment").findViewById(R.id.tv_sure).performClick();
        until("我的联系人,团队", () -> rows(list, R.id.ed_name));
        menu(g);
        back(a, g);
        until("我的联系人 1人 老李;团队 1人 王五;", this::book);
    }

    @Test // the menu saves the focused row before closing; an empty focused name keeps the screen open
    public void groupRenameByFocusAndMenu() throws Exception {
        seed();
        Activity g = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), MannageGroupActivity.class));
        ViewGroup list = g.findViewById(R.id.ll_parent);
        until("我的联系人,同事", () -> rows(list, R.id.ed_name));
        // Moving focus to another row is what commits the typed name; no menu or IME action is
        // used before the list shows 伙伴.
        EditText name = list.getChildAt(1).findViewById(R.id.ed_name);
        assertTrue(name.requestFocus());
        name.setText("伙伴");
        list.getChildAt(0).findViewById(R.id.ed_name).requestFocus();
        until("我的联系人,伙伴", () -> rows(list, R.id.ed_name));
        EditText again = list.getChildAt(1).findViewById(R.id.ed_name);
        assertTrue(again.requestFocus());
        again.setText("");
        menu(g);
        AppHost.waitForToast("分组名称不能为空");
        assertFalse(g.isFinishing());
        again.setText("团队");
        menu(g);
        // The screen is not yet finishing right after the second menu call; it finishes only after
        // the main Looper has run, and the list then shows the saved name.
        assertFalse(g.isFinishing());
        AppHost.waitFor(g::isFinishing);
        until("我的联系人,团队", () -> rows(list, R.id.ed_name));
    }

    @Test // a cancelled pick leaves the group empty, so the friend goes to the default group
    public void cancelledPickAddsToDefaultGroup() throws Exception {
        seed();
        Activity hint = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), AddToGroupAndHintActivity.class)
                .putExtra("id", zhao.getUid() + ""));
        hint.findViewById(R.id.fl_group).performClick();
        Activity pick = open(AddToGroupActivity.class);
        // Backing out of the picker returns no group, so tv_text stays empty when the add is sent.
        pick.onBackPressed();
        back(hint, pick);
        assertEquals("", text(root(hint), R.id.tv_text));
        menu(hint);
        AppHost.waitForToast("已添加");
        assertEquals("我的联系人", text(root(card(zhao)), R.id.tv_group));
    }

    @Test // the server's refusal to add oneself shows its message and keeps the screen
    public void addingOneselfShowsServersRefusal() throws Exception {
        seed();
        Activity add = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class));
        type(root(add), R.id.ed_seach, mobile(0));
        ((EditText) add.findViewById(R.id.ed_seach)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("张三", () -> text(root(add), R.id.tv_name));
        add.findViewById(R.id.tv_add).performClick();
        Activity hint = open(AddToGroupAndHintActivity.class);
        menu(hint);
        AppHost.waitForToast("不能添加自己为联系人");
        assertFalse(hint.isFinishing());
    }

    @Test // a card whose request ends in an HTTP error stops loading
    public void cardHttpErrorEndsLoading() throws Exception {
        seed();
        // Changing the /jdzs/ segment of the base URL sends the card's request to a path the
        // server answers with Not Found. The toast carries that reason followed by a space.
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, server.baseUrl().replace("/jdzs/", "/gone/"));
        Activity c = AppHost.run(intent(InfoDetailActivity.class).putExtra("id", li.getUid()));
        AppHost.waitForToast("Not Found ");
        ViewGroup frame = (ViewGroup) ((FragmentActivity) c).getSupportFragmentManager().getFragments().get(0).getView();
        // The child at index 1 of the fragment's root is the one that must be hidden once the
        // error arrives.
        assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
    }

    @Test // a group dialog open when its screen is recreated (a rotation) closes, and the screen works on
    public void groupDialogsCloseWhenTheScreenIsRecreated() throws Exception {
        seed();
        ActivityController<? extends Activity> g = AppHost.start(intent(MannageGroupActivity.class));
        g.get().findViewById(R.id.fl_add_group).performClick();
        AppHost.dialog(g.get(), "AddGroupDialogFragment");
        // Shown directly with a callback that does nothing, so both kinds of group dialog are open
        // at the recreate.
        new EditGroupDialogFragment("同事", name -> { }).show(((FragmentActivity) g.get()).getSupportFragmentManager(), "EditGroupDialogFragment");
        AppHost.dialog(g.get(), "EditGroupDialogFragment");
        g.recreate();
        AppHost.settle();
        FragmentManager fm = ((FragmentActivity) g.get()).getSupportFragmentManager();
        assertNull(fm.findFragmentByTag("AddGroupDialogFragment"));
        assertNull(fm.findFragmentByTag("EditGroupDialogFragment"));
        g.get().findViewById(R.id.fl_add_group).performClick();
        Dialog d = AppHost.dialog(g.get(), "AddGroupDialogFragment");
        type(d.getWindow().getDecorView(), R.id.ed_name, "家人");
        d.findViewById(R.id.tv_sure).performClick();
        until("我的联系人,同事,家人", () -> rows(g.get().findViewById(R.id.ll_parent), R.id.ed_name));
    }

    @Test // the user leaves before the reply comes back; what was sent is still done
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        seed();
        contacts();
        main.pause().resume();
        AppHost.leave(main);
        AppHost.leaveAsItOpens(intent(InfoDetailActivity.class).putExtra("id", zhao.getUid()));
        AppHost.leaveAsItOpens(intent(AddToGroupActivity.class));
        AppHost.leaveAsItOpens(intent(MannageGroupActivity.class));
        ActivityController<? extends Activity> s = AppHost.start(intent(AddToGroupAndHintActivity.class).putExtra("id", zhao.getUid() + ""));
        menu(s.get());
        AppHost.leave(s);
        s = AppHost.start(intent(AddToGroupActivity.class));
        s.get().findViewById(R.id.rl_addnewgroup).performClick();
        Dialog d = AppHost.dialog(s.get(), "AddGroupDialogFragment");
        type(d.getWindow().getDecorView(), R.id.ed_name, "客户");
        d.findViewById(R.id.tv_sure).performClick();
        AppHost.leave(s);
        card(wang).findViewById(R.id.fl_addtogroup).performClick();
        // Started from the intent rather than with open, so the test keeps the controller and can
        // leave the picker afterwards.
        ActivityController<? extends Activity> pick = AppHost.start(shadowOf(app).getNextStartedActivity());
        until("我的联系人,同事,客户", () -> rows(pick.get().findViewById(R.id.ll_parent), R.id.tv_name));
        click(root(pick.get()), "我的联系人");
        AppHost.leave(pick);
        ActivityController<? extends Activity> g = AppHost.start(intent(MannageGroupActivity.class));
        ViewGroup list = g.get().findViewById(R.id.ll_parent);
        until("我的联系人,同事,客户", () -> rows(list, R.id.ed_name));
        EditText name = list.getChildAt(1).findViewById(R.id.ed_name);
        assertTrue(name.requestFocus());
        name.setText("伙伴");
        menu(g.get());
        AppHost.leave(g);
        ActivityController<? extends Activity> del = AppHost.start(intent(MannageGroupActivity.class));
        ViewGroup rows = del.get().findViewById(R.id.ll_parent);
        until("我的联系人,伙伴,客户", () -> rows(rows, R.id.ed_name));
        rows.getChildAt(2).findViewById(R.id.tv_delet).performClick();
        AppHost.dialog(del.get(), "DeletGroupDialogFragment").findViewById(R.id.tv_sure).performClick();
        AppHost.leave(del);
        s = AppHost.start(intent(MannageGroupActivity.class));
        s.get().findViewById(R.id.fl_add_group).performClick();
        d = AppHost.dialog(s.get(), "AddGroupDialogFragment");
        type(d.getWindow().getDecorView(), R.id.ed_name, "家人");
        d.findViewById(R.id.tv_sure).performClick();
        AppHost.leave(s);
        ActivityController<? extends Activity> friend = AppHost.start(intent(InfoDetailActivity.class).putExtra("id", li.getUid()));
        AppHost.waitFor(() -> text(root(friend.get()), R.id.tv_remark).equals("老李"));
        menu(friend.get());
        popup("删除好友");
        AppHost.leave(friend);
        contacts();
        assertEquals("我的联系人 2人 王五,赵六;伙伴;家人;", book());
    }
}
