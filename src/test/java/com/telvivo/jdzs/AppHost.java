package com.telvivo.jdzs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.telvivo.jdzs.apiservice.Apiservice;
import com.telvivo.jdzs.modle.LoginVO;
import com.telvivo.jdzs.utils.ApiUtils;
import com.telvivo.jdzs.utils.UpdateVersion;
import com.telvivo.modulebase.ServiceUtil;
import com.telvivo.modulebase.common.util.PreferencesUtil;
import com.telvivo.modulebase.common.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and in the launcher: lets the main Looper run, and runs the
 * activities that the app starts, as the system would. Tests also start the stand-in server here
 * and make accounts on it through the app's own Apiservice.
 */
public class AppHost {
    public static final long TIMEOUT_MS = 15000;

    /**
     * Runs the main Looper until the condition holds; fails after TIMEOUT_MS.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the next activity that the app starts, then creates, starts and resumes it.
     */
    public static Activity next() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return run(started[0]);
    }

    public static Activity run(Intent intent) throws Exception {
        return start(intent).get();
    }

    /**
     * Runs the activity for that intent as run does, and gives its controller, so that a test can
     * close the screen.
     */
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(screen(intent), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Class<? extends Activity> screen(Intent intent) throws Exception {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * The user leaves a screen as it opens: it is created, started and resumed without letting the
     * main Looper run, then left, so the replies to its first requests come back after.
     */
    public static void leaveAsItOpens(Intent intent) throws Exception {
        leave(Robolectric.buildActivity(screen(intent), intent).create().start().resume());
    }

    /**
     * The user leaves the screen before its requests come back: it is paused, stopped and
     * destroyed, then the replies still on their way reach its fragments.
     */
    public static void leave(ActivityController<? extends Activity> screen) throws Exception {
        screen.pause().stop().destroy();
        settle();
    }

    /**
     * Starts the stand-in server on a free loopback port and points the app at it.
     */
    public static StubServer startServer() throws Exception {
        StubServer server = new StubServer(0);
        server.start();
        System.setProperty(ApiUtils.BASE_URL_PROPERTY, server.baseUrl());
        System.setProperty(UpdateVersion.UPDATE_ADDRESS_PROPERTY, server.updateAddress());
        return server;
    }

    /**
     * Registers mobile with password and logs in; the login is not saved in the app.
     */
    public static LoginVO signUp(StubServer server, String mobile, String password) throws Exception {
        Apiservice api = ApiUtils.service();
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", 1);
        api.getcode(params).execute();
        params.clear();
        params.put("mobile", mobile);
        params.put("password", Util.encodeMD5(password));
        params.put("mobile_verify", server.lastCode(mobile, 1));
        api.register(params).execute();
        params.remove("mobile_verify");
        return api.login(params).execute().body().getResult();
    }

    /**
     * Saves the login in the app, as LoginFragment does.
     */
    public static void saveLogin(LoginVO login) {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtil.putInt(app, PreferencesUtil.USER_ID, login.getUid());
        PreferencesUtil.putString(app, PreferencesUtil.KEY_TOKEN, login.getToken());
    }

    /**
     * Completes the profile of the user with that token (name, area 101, male).
     */
    public static void completeProfile(String token, String name) throws Exception {
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("token", RequestBody.create(ServiceUtil.MULTIPART, token));
        parts.put("name", RequestBody.create(ServiceUtil.MULTIPART, name));
        parts.put("city_id", RequestBody.create(ServiceUtil.MULTIPART, "101"));
        parts.put("gender", RequestBody.create(ServiceUtil.MULTIPART, "1"));
        ApiUtils.service().perfectData(parts, new ArrayList<MultipartBody.Part>()).execute();
    }

    /**
     * Signs up a user with a completed profile, and saves the login in the app.
     */
    public static LoginVO logIn(StubServer server, String mobile, String name) throws Exception {
        LoginVO login = signUp(server, mobile, "secret1");
        completeProfile(login.getToken(), name);
        saveLogin(login);
        return login;
    }

    /**
     * The user with that token gives a task ("1": one-person kind, "2": three or more) to the
     * comma-separated user ids, due in 2030.
     */
    public static void addTask(String token, String type, String ids, String content) throws Exception {
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("token", RequestBody.create(ServiceUtil.MULTIPART, token));
        parts.put("type", RequestBody.create(ServiceUtil.MULTIPART, type));
        parts.put("content", RequestBody.create(ServiceUtil.MULTIPART, content));
        parts.put("end_time", RequestBody.create(ServiceUtil.MULTIPART, "2030-01-01 10:00"));
        parts.put("remind_time", RequestBody.create(ServiceUtil.MULTIPART, ""));
        parts.put("ids", RequestBody.create(ServiceUtil.MULTIPART, ids));
        ApiUtils.service().addTask(parts, new ArrayList<MultipartBody.Part>()).execute();
    }

    /**
     * The user with that token adds the user with userId to the default group.
     */
    public static void addContact(String token, int userId, String remarkName) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("id", userId);
        params.put("remark_name", remarkName);
        params.put("group_id", "");
        ApiUtils.service().addMember(params).execute();
    }

    /**
     * Waits for a toast with that text, and takes it, so that the next wait needs a new toast.
     */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    /**
     * The user with that token posts a text comment on the task with that id.
     */
    public static void comment(String token, int taskId, String content) throws Exception {
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("token", RequestBody.create(ServiceUtil.MULTIPART, token));
        parts.put("id", RequestBody.create(ServiceUtil.MULTIPART, "" + taskId));
        parts.put("content", RequestBody.create(ServiceUtil.MULTIPART, content));
        ApiUtils.service().addMessage(parts, new ArrayList<MultipartBody.Part>()).execute();
    }

    /**
     * Runs the main Looper until no request of the app's Apiservice is running or waiting for
     * its callback.
     */
    public static void settle() throws Exception {
        Object handler = java.lang.reflect.Proxy.getInvocationHandler(ApiUtils.service());
        java.lang.reflect.Field outer = handler.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        final okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) outer.get(handler)).callFactory()).dispatcher();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /**
     * Robolectric has no media store, which Android asks to scan the camera's output file; this
     * one answers with the file's own Uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    public static void installMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Waits for the dialog fragment with that tag and gives its dialog.
     */
    public static Dialog dialog(Activity activity, String tag) throws Exception {
        final FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fm.findFragmentByTag(tag) != null;
            }
        });
        return ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    /**
     * Writes a small picture to that file, for the image pickers.
     */
    public static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
