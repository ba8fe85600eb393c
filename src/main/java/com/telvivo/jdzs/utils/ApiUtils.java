package com.telvivo.jdzs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;
import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.modulebase.BuildConfig;
import com.telvivo.modulebase.common.util.Util;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service and the parameters that every request carries.
 */
public class ApiUtils {
    /**
     * System property that points the app at another server; the default is BuildConfig.BASE_URL.
     */
    public static final String BASE_URL_PROPERTY = "jdzs.api.url";

    private static Apiservice apiservice;
    private static String baseUrl;

    public static synchronized Apiservice service() {
        String url = System.getProperty(BASE_URL_PROPERTY, BuildConfig.BASE_URL);
        if (apiservice == null || !url.equals(baseUrl)) {
            baseUrl = url;
            apiservice = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(new EnvelopeConverterFactory())
                    // Callbacks run on the main thread, as the screens expect.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build()
                    .create(Apiservice.class);
        }
        return apiservice;
    }

    /**
     * Adds the client identity fields: channel, version, device_id and signature, and nothing
     * else, since multipart callers hand the same map to a @PartMap. The splash calls it off the
     * main thread.
     */
    public static void setDeafultParams(Map<String, Object> params, Context ctx) {
        String version;
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        String deviceId = Util.getDeviceId(ctx);
        params.put("channel", "2");
        params.put("version", version);
        params.put("device_id", deviceId);
        params.put("signature", Util.encodeMD5(deviceId.substring(0, 5) + deviceId + "2" + version) + "1");
    }

    /**
     * Gson conversion that throws an ApiException for an envelope whose code is not success, so
     * that business errors reach onFailure.
     */
    private static class EnvelopeConverterFactory extends Converter.Factory {
        private final GsonConverterFactory gson = GsonConverterFactory.create();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            final Converter<ResponseBody, ?> converter = gson.responseBodyConverter(type, annotations, retrofit);
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    Object body = converter.convert(value);
                    if (body instanceof ApiResponseBody && ((ApiResponseBody) body).getCode() != ApiResponseBody.SUCCESS) {
                        ApiResponseBody envelope = (ApiResponseBody) body;
                        throw new ApiException(envelope.getCode(), envelope.getMessage());
                    }
                    return body;
                }
            };
        }
    }
}
