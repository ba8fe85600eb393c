/*
 * Covers completing, showing and editing a user profile through EditInfoActivity, its
 * CommpeletInfoActivity and ChangeInfoActivity entries, and the profile tab of MainActivity. Tests
 * act on the screens, answer their started-for-result intents (gallery pick, camera, crop,
 * permission request) by hand through shadowOf, and then check the server's record with profile().
 * The address and image pickers are dialog fragments looked up through AppHost.dialog by tag.
 * Several tests stop the server or leave a screen early to cover offline and abandoned-request
 * paths.
 */
package com.telvivo.jdzs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.jdzs.activity.ChangeInfoActivity;
import com.telvivo.jdzs.activity.CommpeletInfoActivity;
import com.telvivo.jdzs.activity.EditInfoActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.SplashActivity;
import com.telvivo.jdzs.fragment.PersonCentFragment;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.modle.PersonInfoVO;
import com.telvivo.jdzs.utils.ApiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static com.telvivo.jdzs.AccountTest.next;
import static com.telvivo.jdzs.AccountTest.tap;
import static com.telvivo.jdzs.AccountTest.text;
import static com.telvivo.jdzs.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Completing, showing and editing the profile, through their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTestBase {

    private static PersonInfoVO profile(String token) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        // Reads the server's record through a synchronous call, so the assertions see what the
        // screens actually saved.
        return ApiUtils.service().userInfo(params).execute().body().getResult();
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity activity) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The picker intents are started after a dialog click or a background step, so this polls;
        // the array carries the result out of the lambda.
        AppHost.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    private static void crop(Activity edit) throws Exception {
        ShadowActivity.IntentForResult crop = startedForResult(edit);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries its image as a Bitmap extra named data; a 20x20 bitmap is enough
        // for the screen to upload an avatar.
        Bitmap cropped = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    private static PersonCentFragment personPage(FragmentActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navi_bottom)).setSelectedItemId(R.id.person_center);
        // The profile page is a fragment held by the pager, so it is found by type once its tab
        // has been selected.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonCentFragment) {
                return (PersonCentFragment) f;
            }
        }
        throw new AssertionError("no profile page");
    }

    private static String shown(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void completeProfileWithAreaGenderAndAvatarOpensMain() throws Exception {
        LoginVO login = AppHost.signUp(server, "13800002011", "secret1");
        AppHost.saveLogin(login);
        // type 1 opens the editor in its completing mode, titled 完善资料.
        FragmentActivity edit = (FragmentActivity) AppHost.run(new Intent(app, EditInfoActivity.class).putExtra("type", 1));
        assertEquals("完善资料", text(edit, R.id.toolbar_title));
        // Fields are checked one at a time, name first, then area, then gender, so each tap shows
        // the toast for the first missing field.
        tap(edit, R.id.tv_regist, "请填写姓名");
        type(edit, R.id.ed_name, "钱一");
        tap(edit, R.id.tv_regist, "请选择所在地区");
        edit.findViewById(R.id.tv_adress).performClick();
        ListView provinces = (ListView) AppHost.dialog(edit, "AdressSelectDialogFragment").findViewById(R.id.suber);
        ListView cities = (ListView) AppHost.dialog(edit, "AdressSelectDialogFragment").findViewById(R.id.sub);
        // The city list starts on the first province's cities, whose first entry is 东城区.
        assertEquals("东城区", cities.getAdapter().getItem(0));
        provinces.performItemClick(null, 2, 2);
        // Choosing a province reloads the city list, so the test waits for it to change before
        // picking a city.
        AppHost.waitFor(() -> "广州市".equals(cities.getAdapter().getItem(0)));
        cities.performItemClick(null, 1, 1);
        AppHost.dialog(edit, "AdressSelectDialogFragment").findViewById(R.id.sure).performClick();
        // Province and city names are joined without a separator: 广东省 plus 深圳市.
        assertEquals("广东省深圳市", text(edit, R.id.tv_adress));
        tap(edit, R.id.tv_regist, "请选择性别");
        edit.findViewById(R.id.ll_woman).performClick();
        edit.findViewById(R.id.img_change_head).performClick();
        AppHost.dialog(edit, "SelectImageDialogFragment").findViewById(R.id.select_photo).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = AppHost.image(new File(app.getCacheDir(), "picked.jpg"));
        // The pick result carries only the file URI; the screen then asks for a crop of it.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(edit);
        edit.findViewById(R.id.tv_regist).performClick();
        next(MainActivity.class);
        PersonInfoVO vo = profile(login.getToken());
        assertEquals("钱一", vo.getName());
        assertEquals("广东省深圳市", vo.getAddress());
        // The 女 choice is stored as gender 2.
        assertEquals(2, vo.getGender());
        assertFalse(vo.getUserPic().isEmpty());
        // Splash goes straight to MainActivity now that the profile is complete.
        AppHost.run(new Intent(app, SplashActivity.class));
        next(MainActivity.class);
    }

    @Test
    public void profilePageShowsAndEditsOwnProfileWithCameraAvatar() throws Exception {
        LoginVO login = AppHost.logIn(server, "13800002021", "李四");
        FragmentActivity main = (FragmentActivity) AppHost.run(new Intent(app, MainActivity.class));
        PersonCentFragment page = personPage(main);
        AppHost.waitFor(() -> shown(page, R.id.tv_name).equals("李四"));
        assertEquals("ID:13800002021", shown(page, R.id.tv_id));
        // The area shown here is the one that logIn gave this account, since this test never sets
        // one.
        assertEquals("北京市东城区", shown(page, R.id.tv_adress));
        page.getView().findViewById(R.id.fl_person_info).performClick();
        FragmentActivity edit = (FragmentActivity) next(EditInfoActivity.class);
        assertEquals("李四", text(edit, R.id.ed_name));
        assertEquals("13800002021", text(edit, R.id.tv_id));
        // rl_compelet, the save bar of the editing mode, is visible when the editor is opened from
        // the profile page.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_compelet).getVisibility());
        type(edit, R.id.ed_name, "李四四");
        type(edit, R.id.ed_state, "出差中");
        edit.findViewById(R.id.img_change_head).performClick();
        AppHost.dialog(edit, "SelectImageDialogFragment").findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult ask = startedForResult(edit);
        // Robolectric turns the screen's permission request into a started-for-result intent with
        // this action, and its request code is used below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppHost.installMediaStore();
        // The permission result has to be delivered by hand with the request code the screen used;
        // only then does it start the camera.
        edit.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = startedForResult(edit);
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result carries no data, so the screen must read the photo from the
        // EXTRA_OUTPUT location; an image is written there first.
        AppHost.image(new File(out.getPath()));
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop(edit);
        edit.findViewById(R.id.tv_compelet).performClick();
        PersonCentFragment again = personPage((FragmentActivity) next(MainActivity.class));
        AppHost.waitFor(() -> shown(again, R.id.tv_name).equals("李四四"));
        assertEquals("出差中", shown(again, R.id.tv_work_state));
        assertFalse(profile(login.getToken()).getUserPic().isEmpty());
    }

    // without the server the page shows the profile from its file cache
    @Test
    public void profilePageFallsBackToItsFileCache() throws Exception {
        AppHost.logIn(server, "13800002031", "吴九");
        PersonCentFragment page = personPage((FragmentActivity) AppHost.run(new Intent(app, MainActivity.class)));
        AppHost.waitFor(() -> shown(page, R.id.tv_name).equals("吴九"));
        // The first run loaded and cached the profile; with the server stopped, the second
        // MainActivity can only fill the page from that file cache.
        server.stop();
        PersonCentFragment offline = personPage((FragmentActivity) AppHost.run(new Intent(app, MainActivity.class)));
        AppHost.waitFor(() -> shown(offline, R.id.tv_name).equals("吴九"));
        assertEquals("ID:13800002031", shown(offline, R.id.tv_id));
    }

    // the user leaves before the area lists or the saved profile come back
    @Test
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        // Passes only if nothing throws after each screen is left while its request, the area
        // lists or the saved profile, is still in flight.
        AppHost.logIn(server, "13800002051", "冯一");
        ActivityController<? extends Activity> area = AppHost.start(new Intent(app, ChangeInfoActivity.class));
        area.get().findViewById(R.id.tv_adress).performClick();
        AppHost.leave(area);
        ActivityController<? extends Activity> change = AppHost.start(new Intent(app, ChangeInfoActivity.class));
        type(change.get(), R.id.ed_name, "冯二");
        change.get().findViewById(R.id.tv_compelet).performClick();
        AppHost.leave(change);
    }

    @Test
    public void changeAndCompleteInfoScreensOpenTheirEditInfoModes() throws Exception {
        String token = AppHost.logIn(server, "13800002041", "郑十").getToken();
        Activity complete = AppHost.run(new Intent(app, CommpeletInfoActivity.class));
        assertEquals("完善资料", text(complete, R.id.toolbar_title));
        // The completing screen hides the save bar that the editing modes show.
        assertEquals(View.GONE, complete.findViewById(R.id.rl_compelet).getVisibility());
        // A single space counts as no name.
        type(complete, R.id.ed_name, " ");
        tap(complete, R.id.tv_regist, "请填写姓名");
        Activity change = AppHost.run(new Intent(app, ChangeInfoActivity.class));
        assertEquals("编辑", text(change, R.id.toolbar_title));
        // The editing screen swaps the register button for the save bar and adds the work state
        // field.
        assertEquals(View.GONE, change.findViewById(R.id.rl_regist).getVisibility());
        assertEquals(View.VISIBLE, change.findViewById(R.id.fl_work_state).getVisibility());
        type(change, R.id.ed_name, "郑十一");
        type(change, R.id.ed_state, "休假");
        change.findViewById(R.id.tv_compelet).performClick();
        next(MainActivity.class);
        assertEquals("郑十一", profile(token).getName());
        assertEquals("休假", profile(token).getWorkStatus());
    }
}
