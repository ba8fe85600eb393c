package com.telvivo.jdzs.utils;

import android.app.Application;

import com.umeng.message.PushAgent;

public class MyApplication extends Application {
    /**
     * Push device token, set in onCreate.
     */
    public static String deviceToken;

    @Override
    public void onCreate() {
        super.onCreate();
        // Offline: the token comes from local preferences, synchronously.
        PushAgent.register(this, new PushAgent.RegisterCallback() {
            @Override
            public void onSuccess(String token) {
                deviceToken = token;
            }
        });
    }
}
