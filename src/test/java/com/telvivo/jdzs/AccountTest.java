/*
 * Drives the account screens end to end under Robolectric. Each test launches activities, types
 * into fields, clicks, and then waits on toasts, started intents or stored preferences.
 * Verification codes are read back from the server through server.lastCode. The static helpers
 * share one pattern: act on a view, then block in an AppHost wait until the asynchronous reply
 * shows up. Session checks read PreferencesUtil, the store the screens save the login to.
 */
package com.telvivo.jdzs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.telvivo.jdzs.activity.BindCountActivity;
import com.telvivo.jdzs.activity.ChangeCountActivity;
import com.telvivo.jdzs.activity.EditInfoActivity;
import com.telvivo.jdzs.activity.ForgetPassWordActivity;
import com.telvivo.jdzs.activity.LoginActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.RegistActivity;
import com.telvivo.jdzs.activity.SettingActivity;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.utils.DevTokenService;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

    /**
     * Sets the text directly, so no key events or input method run, though text watchers still see
     * the change.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clears Robolectric's recorded toasts before the click, then blocks in AppHost.waitForToast
     * on the expected message, so a toast left from an earlier step is already gone.
     */
    static void tap(Activity activity, int id, String toast) throws Exception {
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        AppHost.waitForToast(toast);
    }

    static Activity next(final Class<?> cls) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        AppHost.waitFor(() -> {
            // Each poll drains the started-activity queue. Intents for other classes, or with no
            // component, are consumed and dropped, so a test must ask for screens in the order
            // they open.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // A started intent is only recorded under Robolectric and nothing runs it, so AppHost.run
        // launches it here.
        return AppHost.run(found[0]);
    }

    private Activity screen(Class<?> cls) throws Exception {
        return AppHost.run(new Intent(app, cls));
    }

    /**
     * Success means only that MainActivity was started, which is the one sign of a good login this
     * helper checks.
     */
    private void logInOnScreen(Activity login, String mobile, String password) throws Exception {
        type(login, R.id.ed_phone, mobile);
        type(login, R.id.ed_password, password);
        login.findViewById(R.id.tv_login).performClick();
        next(MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsServersMessage() throws Exception {
        // The account exists on the server first, so the toast must be the server's rejection and
        // not a form check; wrong12 has 7 characters, inside the local 6-15 rule.
        AppHost.signUp(server, "13800000002", "secret1");
        Activity login = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.ed_phone, "13800000002");
        type(login, R.id.ed_password, "wrong12");
        login.findViewById(R.id.tv_login).performClick();
        AppHost.waitForToast("账号或密码错误");
    }

    // the user leaves before the reply comes back
    @Test
    public void leavingBeforeTheReplyKeepsTheAppRunning() throws Exception {
        AppHost.signUp(server, "13800001061", "secret1");
        ActivityController<? extends Activity> login = AppHost.start(new Intent(app, LoginActivity.class));
        type(login.get(), R.id.ed_phone, "13800001061");
        type(login.get(), R.id.ed_password, "secret1");
        login.get().findViewById(R.id.tv_login).performClick();
        AppHost.leave(login);

        ActivityController<? extends Activity> forget = AppHost.start(new Intent(app, ForgetPassWordActivity.class));
        type(forget.get(), R.id.ed_phone, "13800001061");
        // The code request is awaited here, so the later reset request is the one still in flight
        // when the screen is left.
        tap(forget.get(), R.id.tv_getcode, "已发送验证码");
        type(forget.get(), R.id.ed_code, server.lastCode("13800001061", 2));
        type(forget.get(), R.id.ed_new_password, "newpass1");
        forget.get().findViewById(R.id.tv_sure).performClick();
        AppHost.leave(forget);

        ActivityController<? extends Activity> regist = AppHost.start(new Intent(app, RegistActivity.class));
        type(regist.get(), R.id.ed_phone_number, "13800001062");
        tap(regist.get(), R.id.tv_getcode, "已发送验证码");
        type(regist.get(), R.id.ed_password, "secret1");
        type(regist.get(), R.id.ed_code, server.lastCode("13800001062", 1));
        regist.get().findViewById(R.id.tv_regist).performClick();
        AppHost.leave(regist);

        AppHost.logIn(server, "13800001063", "钱一");
        ActivityController<? extends Activity> unbind = AppHost.start(new Intent(app, ChangeCountActivity.class));
        // The wait holds until the screen shows this number, so the code is requested only after
        // the bound phone has loaded.
        AppHost.waitFor(() -> text(unbind.get(), R.id.tv_number).equals("13800001063"));
        tap(unbind.get(), R.id.tv_getcode, "已发送验证码");
        type(unbind.get(), R.id.ed_code, server.lastCode("13800001063", 3));
        unbind.get().findViewById(R.id.tv_bind).performClick();
        AppHost.leave(unbind);
    }

    @Test
    public void registerWithCodeLogsInAndOpensProfileCompletion() throws Exception {
        Activity regist = screen(RegistActivity.class);
        // 1380000101 has only ten digits, so the code request is refused on the screen with the
        // phone-format toast.
        type(regist, R.id.ed_phone_number, "1380000101");
        tap(regist, R.id.tv_getcode, "请输入正确的手机号码");
        type(regist, R.id.ed_phone_number, "13800001011");
        tap(regist, R.id.tv_getcode, "已发送验证码");
        assertTrue(text(regist, R.id.tv_getcode).endsWith("秒后重发"));
        assertFalse(regist.findViewById(R.id.tv_getcode).isClickable());
        // Advancing the main looper by 61 seconds runs the resend countdown out, after which the
        // button reads 获取验证码 and is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(regist, R.id.tv_getcode));
        assertTrue(regist.findViewById(R.id.tv_getcode).isClickable());
        type(regist, R.id.ed_password, "secret1");
        // Appending a 0 makes the code differ from the one sent, so the server answers 验证码错误.
        type(regist, R.id.ed_code, server.lastCode("13800001011", 1) + "0");
        tap(regist, R.id.tv_regist, "验证码错误");
        type(regist, R.id.ed_code, server.lastCode("13800001011", 1));
        tap(regist, R.id.tv_regist, "注册成功！");
        Activity edit = next(EditInfoActivity.class);
        // Registering opens EditInfoActivity with a type extra of 1 and finishes itself; it also
        // stores a token and a HASPERFECT value of 1.
        assertEquals(1, edit.getIntent().getIntExtra("type", 0));
        assertTrue(regist.isFinishing());
        assertFalse(PreferencesUtil.getString(app, PreferencesUtil.KEY_TOKEN).isEmpty());
        assertEquals(1, PreferencesUtil.getInt(app, PreferencesUtil.HASPERFECT));
    }

    // the register form's own checks and the eye toggle
    @Test
    public void registerChecksPhonePasswordAndCode() throws Exception {
        Activity regist = screen(RegistActivity.class);
        // The checks run phone first, then password length, then code, and each one blocks the
        // next: five password characters report the length rule, while six move on to the
        // empty-code message.
        type(regist, R.id.ed_phone_number, "23800001012");
        tap(regist, R.id.tv_regist, "请输入正确的手机号码");
        type(regist, R.id.ed_phone_number, "13800001012");
        type(regist, R.id.ed_password, "12345");
        tap(regist, R.id.tv_regist, "密码长度为6-15位");
        type(regist, R.id.ed_password, "123456");
        tap(regist, R.id.tv_regist, "验证码不能为空");
        EditText password = (EditText) regist.findViewById(R.id.ed_password);
        // The eye icon toggles the input type; the asserts pin the exact values, the
        // visible-password variation alone and the text class with the password variation.
        regist.findViewById(R.id.img_visible).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        regist.findViewById(R.id.img_visible).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void logInSavesSessionUploadsPushTokenAndOpensMain() throws Exception {
        // The account is registered and given a profile before login; this run expects HASPERFECT
        // 2, whereas the register test expects 1.
        LoginVO vo = AppHost.signUp(server, "13800001021", "secret1");
        AppHost.completeProfile(vo.getToken(), "王五");
        Activity login = screen(LoginActivity.class);
        type(login, R.id.ed_phone, "13800001021");
        type(login, R.id.ed_password, "12345");
        tap(login, R.id.tv_login, "密码长度为6-15位");
        EditText password = (EditText) login.findViewById(R.id.ed_password);
        type(login, R.id.ed_password, "secret1");
        login.findViewById(R.id.img_visible).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.img_visible).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        login.findViewById(R.id.tv_login).performClick();
        final Intent[] service = new Intent[1];
        // The assignment inside the lambda both captures and tests the next started service, so
        // the wait ends at the first one, which must be DevTokenService.
        AppHost.waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DevTokenService.class.getName(), service[0].getComponent().getClassName());
        assertEquals(vo.getUid(), PreferencesUtil.getInt(app, PreferencesUtil.USER_ID));
        assertFalse(PreferencesUtil.getString(app, PreferencesUtil.KEY_TOKEN).isEmpty());
        assertEquals(2, PreferencesUtil.getInt(app, PreferencesUtil.HASPERFECT));
        // The started service is only recorded, so it is created and given one start command here;
        // the wait then holds until it sets dev_token.
        Robolectric.buildService(DevTokenService.class, service[0]).create().startCommand(0, 1);
        AppHost.waitFor(() -> PreferencesUtil.getBoolean(app, "dev_token"));
        next(MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetPasswordWithCodeThenLogInWithIt() throws Exception {
        LoginVO vo = AppHost.signUp(server, "13800001031", "secret1");
        AppHost.completeProfile(vo.getToken(), "赵六");
        Activity login = screen(LoginActivity.class);
        // The login screen stays open underneath, so after the reset the same activity tries the
        // old password and then the new one.
        login.findViewById(R.id.tv_forgetpassword).performClick();
        Activity forget = next(ForgetPassWordActivity.class);
        type(forget, R.id.ed_phone, "138000010");
        tap(forget, R.id.tv_getcode, "请输入正确的手机号码");
        type(forget, R.id.ed_phone, "13800001031");
        tap(forget, R.id.tv_getcode, "已发送验证码");
        type(forget, R.id.ed_code, server.lastCode("13800001031", 2));
        type(forget, R.id.ed_new_password, "newpass1");
        tap(forget, R.id.tv_sure, "密码已重置！");
        assertTrue(forget.isFinishing());
        type(login, R.id.ed_phone, "13800001031");
        type(login, R.id.ed_password, "secret1");
        tap(login, R.id.tv_login, "账号或密码错误");
        logInOnScreen(login, "13800001031", "newpass1");
    }

    @Test
    public void changeBoundPhoneThenLogInWithTheNewNumber() throws Exception {
        AppHost.logIn(server, "13800001041", "孙七");
        Activity settings = screen(SettingActivity.class);
        settings.findViewById(R.id.fl_chang_bind).performClick();
        final Activity unbind = next(ChangeCountActivity.class);
        AppHost.waitFor(() -> text(unbind, R.id.tv_number).equals("13800001041"));
        tap(unbind, R.id.tv_bind, "请输入验证码！");
        tap(unbind, R.id.tv_getcode, "已发送验证码");
        type(unbind, R.id.ed_code, server.lastCode("13800001041", 3));
        tap(unbind, R.id.tv_bind, "解绑成功!");
        final Activity bind = next(BindCountActivity.class);
        // The bind screen starts with the old number filled in, and the wait holds until it
        // appears, so the new number typed afterwards is not overwritten by that fill.
        AppHost.waitFor(() -> text(bind, R.id.ed_new_phone).equals("13800001041"));
        type(bind, R.id.ed_new_phone, "13800001042");
        tap(bind, R.id.tv_getcode, "已发送验证码");
        type(bind, R.id.ed_code, server.lastCode("13800001042", 4));
        tap(bind, R.id.tv_bind, "换绑成功!");
        assertTrue(bind.isFinishing());
        // The password secret1 must be the one AppHost.logIn gave this account; only the phone
        // number changed.
        logInOnScreen(screen(LoginActivity.class), "13800001042", "secret1");
    }

    @Test
    public void logOutThenTheOldTokenIsRefusedAndCleared() throws Exception {
        String token = AppHost.logIn(server, "13800001051", "周八").getToken();
        PreferencesUtil.putBoolean(app, "dev_token", true);
        tap(screen(SettingActivity.class), R.id.fl_exit, "退出成功！");
        next(LoginActivity.class);
        assertFalse(PreferencesUtil.getBoolean(app, "dev_token"));
        // The first logout clears dev_token but keeps the stored token. A second exit with that
        // same token then ends with the token emptied, the settings screen finishing and the login
        // screen reopened.
        assertEquals(token, PreferencesUtil.getString(app, PreferencesUtil.KEY_TOKEN));
        Activity settings = screen(SettingActivity.class);
        settings.findViewById(R.id.fl_exit).performClick();
        AppHost.waitFor(() -> PreferencesUtil.getString(app, PreferencesUtil.KEY_TOKEN).isEmpty());
        assertTrue(settings.isFinishing());
        next(LoginActivity.class);
    }
}
