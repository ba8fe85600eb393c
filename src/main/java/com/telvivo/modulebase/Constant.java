package com.telvivo.modulebase;

import android.os.Environment;

// Module-wide constants: the log tag and the app's cache folder on external storage.
public class Constant {

    public static final String TAG = "jdzs";

    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jdzs/cache";
}
