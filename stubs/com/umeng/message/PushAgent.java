// Stand-in for the Umeng push SDK, which no registry here serves: hands out a random device
// token made once and kept in the "umeng_push" preferences, without any network.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    static final String PREFS = "umeng_push";
    static final String KEY = "device_token";

    public interface RegisterCallback {
        void onSuccess(String deviceToken);
    }

    /**
     * Delivers the token to the callback before returning.
     */
    public static void register(Context context, RegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, token).apply();
        }
        callback.onSuccess(token);
    }
}
