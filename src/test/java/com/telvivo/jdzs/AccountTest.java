package com.telvivo.jdzs;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telvivo.jdzs.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Account jobs through their screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void wrongPasswordShowsServersMessage() throws Exception {
        AppHost.signUp(server, "13800000002", "secret1");
        Activity login = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.ed_phone, "13800000002");
        type(login, R.id.ed_password, "wrong12");
        login.findViewById(R.id.tv_login).performClick();
        AppHost.waitForToast("账号或密码错误");
    }
}
