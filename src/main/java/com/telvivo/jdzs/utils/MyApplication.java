/*
 * Application subclass that registers for push messages at startup and stores the returned token
 * in the static deviceToken.
 */
package com.telvivo.jdzs.utils;

import android.app.Application;

import com.umeng.message.PushAgent;

public class MyApplication extends Application {
    /**
     * Push device token, set once push registration gives it.
     */
    public static String deviceToken;

    @Override
    public void onCreate() {
        super.onCreate();
        PushAgent.register(this, new PushAgent.RegisterCallback() {
            @Override
            public void onSuccess(String token) {
                // Only this success callback writes the token, so deviceToken stays null until
                // registration succeeds.
                deviceToken = token;
            }
        });
    }
}
