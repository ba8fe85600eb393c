/*
 * Checks under Robolectric that the splash screen and every activity in the manifest can be run
 * when no server answers. Before each test, the API base URL and the version-check address, named
 * by ApiUtils.BASE_URL_PROPERTY and UpdateVersion.UPDATE_ADDRESS_PROPERTY, are set as system
 * properties pointing at a loopback port with nothing listening on it. The tests then run screens
 * through AppHost.
 */
package com.telvivo.jdzs;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.telvivo.jdzs.activity.RegistActivity;
import com.telvivo.jdzs.activity.SplashActivity;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.UpdateVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app starts, and every activity of the manifest opens, with no server to reach.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;

    @Before
    public void pointAtClosedPort() throws Exception {
        // Binding to port 0 lets the system pick a free port. Closing the socket at once leaves
        // that port unused for now, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/jdzs/api/");
        System.setProperty(UpdateVersion.UPDATE_ADDRESS_PROPERTY, "http://127.0.0.1:" + port + "/version.do?appId=%s&version=%s");
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startWithoutTokenOpensRegistration() throws Exception {
        AppHost.run(new Intent(app, SplashActivity.class));
        // With no saved token, the splash is expected to start RegistActivity next.
        assertEquals(RegistActivity.class, AppHost.next().getClass());
    }

    @Test
    public void everyActivityOpens() throws Exception {
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // The floor of 33 stops the loop below from passing when the manifest query returns fewer
        // activities than expected.
        assertTrue(activities.length >= 33);
        for (ActivityInfo info : activities) {
            // Every activity gets the same id, type, name and url extras, so screens that read
            // them at start find values.
            Intent intent = new Intent().setClassName(app, info.name)
                    .putExtra("id", 1).putExtra("type", 1).putExtra("name", "我").putExtra("url", "");
            AppHost.run(intent);
        }
    }
}
