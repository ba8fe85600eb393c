package com.telvivo.jdzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telvivo.jdzs.activity.SplashActivity;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: creates SplashActivity, then runs each activity that the app
 * starts, and prints the screen that is showing. Run it with the README's start command; the
 * system property launch.token stands for a token that the device has saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String token = System.getProperty("launch.token");
        if (token != null) {
            PreferencesUtil.putString(RuntimeEnvironment.getApplication(), PreferencesUtil.KEY_TOKEN, token);
        }
        Activity showing = AppHost.run(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        System.out.println("screen: " + showing.getClass().getSimpleName());
        long quietUntil = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                showing = AppHost.run(started);
                System.out.println("screen: " + showing.getClass().getSimpleName());
                quietUntil = System.currentTimeMillis() + 5000;
            }
            Thread.sleep(20);
        }
        System.out.println("showing: " + showing.getClass().getSimpleName());
    }
}
