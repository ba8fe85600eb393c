/*
 * Exercises the memo list (MemoActivity) and editor (EditMemoActivity) through their views while
 * checking the server's copy directly through ApiUtils. openList logs a user in, seeds memos with
 * synchronous addMemo calls, opens the list and waits until it shows them newest first, and it
 * stores the token that onServer and the delete calls later reuse. Editors are started for result
 * from the list; tests run them, save through the menu, then feed the list a result and wait for
 * its adapter to match. Reading rows needs their view holders laid out, so tests wait for a holder
 * before row() or a click.
 */
package com.telvivo.jdzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.jdzs.activity.EditMemoActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.MemoActivity;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.modle.MemoVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.modulebase.common.adapter.BaseAdapter;
import com.telvivo.modulebase.view.RefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Memos through MemoActivity and EditMemoActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoTest extends ServerTestBase {
    /**
     * Set by openList; tests that reach the server directly read it, so openList must run first in
     * those tests.
     */
    private String token;

    private static Map<String, Object> params(String token) {
        Map<String, Object> p = new HashMap<>();
        p.put("token", token);
        return p;
    }

    private static void addMemo(String token, String content) throws Exception {
        Map<String, Object> p = params(token);
        p.put("content", content);
        // execute() runs the request on this thread, so the memo exists on the server before the
        // list screen asks for it.
        ApiUtils.service().addMemo(p).execute();
    }

    private static List<String> onServer(String token) throws Exception {
        Map<String, Object> p = params(token);
        // One page of 100 with time 0 reads every memo these tests create, in the server's order,
        // which is newest first.
        p.put("pageNum", 1);
        p.put("pageSize", 100);
        p.put("time", 0);
        List<String> out = new ArrayList<>();
        for (MemoVO.ListBean b : ApiUtils.service().getMemoList(p).execute().body().getResult().getList()) {
            out.add(b.getContent());
        }
        return out;
    }

    private static RecyclerView list(Activity memo) {
        return ((RefreshRecyclerView) memo.findViewById(R.id.refresh)).getRecyclerView();
    }

    private static void waitShown(RecyclerView rv, String... memos) throws Exception {
        // Compares contents in order and polls until they match, since the list loads on a
        // background reply.
        AppHost.waitFor(() -> shown(rv).equals(Arrays.asList(memos)));
    }

    private static TextView row(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row not laid out yet, so callers
        // wait for the holder before reading it.
        return (TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Saves through the editor's menu: a mistake's toast, or the save that finishes it. */
    private static void save(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.ed_message)).setText(text);
        // Menu item 0 is the save action; it either toasts a validation error and keeps the editor
        // open, or sends the memo.
        shadowOf(editor).clickMenuItem(0);
    }

    private static String repeat(char c, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(c);
        return b.toString();
    }

    private static List<String> shown(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Reads the adapter's data rather than the views, so rows that are off screen still count.
        for (Object o : ((BaseAdapter) rv.getAdapter()).getData()) {
            out.add(((MemoVO.ListBean) o).getContent());
        }
        return out;
    }

    private Activity openList(String mobile, String... memos) throws Exception {
        token = AppHost.logIn(server, mobile, "备忘").getToken();
        for (String m : memos) addMemo(token, m);
        Activity memo = AppHost.run(new Intent(app, MemoActivity.class));
        // The list shows memos newest first, so the seeded order is reversed: seeding 甲, 乙, 丙
        // expects 丙, 乙, 甲.
        List<String> newestFirst = new ArrayList<>(Arrays.asList(memos));
        Collections.reverse(newestFirst);
        waitShown(list(memo), newestFirst.toArray(new String[0]));
        return memo;
    }

    private static ShadowActivity.IntentForResult editorOf(Activity memo) {
        ShadowActivity.IntentForResult started = shadowOf(memo).getNextStartedActivityForResult();
        // Asserts that the memo list started the editor for a result, not with a plain
        // startActivity.
        assertEquals(EditMemoActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Long-presses a row and picks 删除 from the context menu that the press builds. */
    private static void deleteRow(RecyclerView rv, int position) throws Exception {
        rv.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // Idling the main looper lets the long press build and show its dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
    }

    /**
     * Eleven memos with a page size of 10 means the first load shows 10 rows and a second page
     * holds the rest.
     */
    @Test // the task menu opens the memos in pages of 10; a later page keeps the first page's snapshot and the rows show content and date
    public void memoListPagesWithinItsSnapshot() throws Exception {
        String[] memos = new String[11];
        for (int i = 0; i < 11; i++) memos[i] = "备忘" + (i + 1);
        LoginVO me = AppHost.logIn(server, "13900000401", "备忘");
        for (String m : memos) addMemo(me.getToken(), m);
        Activity main = AppHost.run(new Intent(app, MainActivity.class));
        shadowOf(main).clickMenuItem(0);
        Activity memo = AppHost.next();
        assertEquals(MemoActivity.class, memo.getClass());
        final RecyclerView rv = list(memo);
        // Only after the adapter holds the first page is row 0 laid out; the two waits cover both
        // steps.
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        AppHost.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        // 备忘11 was added last, so newest-first order puts it at the top.
        assertEquals("备忘11", row(rv, 0, R.id.tv_content).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row(rv, 0, R.id.tv_time).getText().toString());
        addMemo(me.getToken(), "备忘12");
        rv.scrollToPosition(9);
        // Scrolling to the tenth row asks for the next page, which adds exactly one row.
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals("备忘1", shown(rv).get(10));
        // 备忘12 was added after the first page loaded, yet the next page still ends with 备忘1 and
        // never shows it: later pages keep the first load's snapshot instead of shifting by the
        // new memo.
        assertFalse(shown(rv).contains("备忘12"));
    }

    @Test // the menu opens the editor; empty and over-1500 text are refused, then the memo is added and listed
    public void addMemoFromTheMenu() throws Exception {
        Activity memo = openList("13900000402");
        shadowOf(memo).clickMenuItem(0);
        ShadowActivity.IntentForResult started = editorOf(memo);
        Activity editor = AppHost.run(started.intent);
        save(editor, "");
        AppHost.waitForToast("请输入内容");
        // 1501 characters is one past the limit the editor allows.
        save(editor, repeat('字', 1501));
        AppHost.waitForToast("字数不能多于1500");
        save(editor, "买牛奶");
        AppHost.waitForToast("保存成功!");
        assertTrue(editor.isFinishing());
        // The list receives a cancelled result with no data, and the memo is still expected to
        // appear, so the reload does not depend on the result code.
        shadowOf(memo).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitShown(list(memo), "买牛奶");
        assertEquals(Arrays.asList("买牛奶"), onServer(token));
    }

    @Test // a tapped memo opens prefilled; emptied text is refused, the edit is saved and listed
    public void editTappedMemo() throws Exception {
        Activity memo = openList("13900000403", "周五开会");
        final RecyclerView rv = list(memo);
        AppHost.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult started = editorOf(memo);
        Activity editor = AppHost.run(started.intent);
        assertEquals("周五开会", ((EditText) editor.findViewById(R.id.ed_message)).getText().toString());
        save(editor, "");
        AppHost.waitForToast("请输入内容");
        save(editor, "周五下午三点开会");
        AppHost.waitForToast("保存成功!");
        shadowOf(memo).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitShown(rv, "周五下午三点开会");
        assertEquals(Arrays.asList("周五下午三点开会"), onServer(token));
    }

    @Test // long-press and 删除 deletes that memo and the list follows
    public void deleteLongPressedMemo() throws Exception {
        Activity memo = openList("13900000404", "甲", "乙", "丙");
        final RecyclerView rv = list(memo);
        // Waiting for position 2 ensures all three rows are laid out before the middle one, 乙, is
        // long-pressed.
        AppHost.waitFor(() -> rv.findViewHolderForAdapterPosition(2) != null);
        deleteRow(rv, 1);
        waitShown(rv, "丙", "甲");
        assertEquals(Arrays.asList("丙", "甲"), onServer(token));
    }

    @Test // error paths: the server's refusals come back as toasts and change nothing
    public void serverRefusalsAreShown() throws Exception {
        Activity memo = openList("13900000405", "留着");
        shadowOf(memo).clickMenuItem(0);
        Activity editor = AppHost.run(editorOf(memo).intent);
        // Whitespace-only text gets past the editor's empty check; the toast that follows is the
        // server's refusal, and the editor stays open.
        save(editor, "   ");
        AppHost.waitForToast("请输入备忘内容");
        assertFalse(editor.isFinishing());
        final RecyclerView rv = list(memo);
        AppHost.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        Map<String, Object> p = params(token);
        p.put("id", ((MemoVO.ListBean) ((BaseAdapter) rv.getAdapter()).getData().get(0)).getIdX());
        // The memo is deleted behind the list's back, so the list still holds it and its delete
        // request finds nothing.
        ApiUtils.service().delMemo(p).execute();
        deleteRow(rv, 0);
        AppHost.waitForToast("备忘录不存在");
        // After the refusal the list keeps its row unchanged.
        assertEquals(Arrays.asList("留着"), shown(rv));
    }

    @Test // the user leaves the editor before the save comes back; the memo is still saved
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        Activity memo = openList("13900000406", "周五开会");
        final RecyclerView rv = list(memo);
        AppHost.waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // AppHost.start returns a controller so the test can leave the editor while the save
        // request is still pending.
        ActivityController<? extends Activity> editor = AppHost.start(editorOf(memo).intent);
        save(editor.get(), "周五下午开会");
        AppHost.leave(editor);
        shadowOf(memo).clickMenuItem(0);
        editor = AppHost.start(editorOf(memo).intent);
        save(editor.get(), "买牛奶");
        AppHost.leave(editor);
        // Both saves reach the server even though their screens were gone: the edit replaced 周五开会,
        // and the new memo sits first.
        assertEquals(Arrays.asList("买牛奶", "周五下午开会"), onServer(token));
    }
}
