/*
 * Checks where SplashActivity routes the user, based on the saved token and the StubServer that
 * ServerTestBase starts for each test. landing() runs the splash and returns the class of the next
 * activity started. A new sign-up with an incomplete profile lands on EditInfoActivity, the same
 * token after completeProfile lands on MainActivity, and a token the server does not know lands on
 * RegistActivity.
 */
package com.telvivo.jdzs;

import android.content.Intent;

import com.telvivo.jdzs.activity.EditInfoActivity;
import com.telvivo.jdzs.activity.MainActivity;
import com.telvivo.jdzs.activity.RegistActivity;
import com.telvivo.jdzs.activity.SplashActivity;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The splash routes by the saved token and the server's hasPerfect.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTestBase {

    private Class<?> landing() throws Exception {
        AppHost.run(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return AppHost.next().getClass();
    }

    @Test
    public void incompleteProfileGoesToEditInfoThenMain() throws Exception {
        LoginVO login = AppHost.signUp(server, "13800000001", "secret1");
        AppHost.saveLogin(login);
        assertEquals(EditInfoActivity.class, landing());
        // The same saved token is used again; only the profile state on the server changes between
        // the two runs.
        AppHost.completeProfile(login.getToken(), "张三");
        assertEquals(MainActivity.class, landing());
    }

    @Test
    public void tokenUnknownToServerGoesToRegistration() throws Exception {
        PreferencesUtil.putString(RuntimeEnvironment.getApplication(), PreferencesUtil.KEY_TOKEN, "not-a-token");
        assertEquals(RegistActivity.class, landing());
    }
}
