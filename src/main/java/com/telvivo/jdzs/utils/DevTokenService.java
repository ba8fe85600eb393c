/*
 * Started service that sends the stored login token and the push device token, with the default
 * client parameters and type 1, in a single request per start. With an empty stored token or no
 * device token yet, it stops without sending anything. Through ApiUtils' converter, an envelope
 * that reports an error becomes onFailure. The preference flag is therefore set only for an HTTP
 * success whose envelope code is success.
 */
package com.telvivo.jdzs.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the push device token of the logged-in user (upUmeng, type 1), marks it done with the
 * "dev_token" preference, and stops.
 */
public class DevTokenService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = PreferencesUtil.getString(this, PreferencesUtil.KEY_TOKEN);
        // MyApplication sets deviceToken asynchronously after push registration, so a start before
        // that callback sends nothing.
        if (token.equals("") || MyApplication.deviceToken == null) {
            stopSelf();
            // START_NOT_STICKY keeps the system from re-creating the service after it is killed.
            return START_NOT_STICKY;
        }
        HashMap<String, Object> params = new HashMap<>();
        ApiUtils.setDeafultParams(params, this);
        params.put("token", token);
        params.put("dev_token", MyApplication.deviceToken);
        params.put("type", "1");
        ApiUtils.service().upUmeng(params).enqueue(new Callback<ApiResponseBody>() {
            @Override
            public void onResponse(Call<ApiResponseBody> call, Response<ApiResponseBody> response) {
                if (response.isSuccessful()) {
                    PreferencesUtil.putBoolean(DevTokenService.this, "dev_token", true);
                }
                // The service stops itself in every outcome, so none of them leaves it running.
                stopSelf();
            }

            @Override
            public void onFailure(Call<ApiResponseBody> call, Throwable t) {
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
