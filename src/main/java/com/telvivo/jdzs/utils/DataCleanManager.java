package com.telvivo.jdzs.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

// Measures and clears the app's cache folders (preferences and databases are left alone).
public class DataCleanManager {

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    // Bytes as KB, MB or GB with at most one decimal, e.g. "12.5KB"; under 1KB gives "0KB".
    public static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return "0KB";
        }
        if (kb < 1024) {
            return format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return format(mb) + "MB";
        }
        return format(mb / 1024) + "GB";
    }

    // Empties the internal and external cache dirs and each given dir.
    public static void cleanApplicationData(Context context, String... dirs) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        for (String dir : dirs) {
            deleteContents(new File(dir));
        }
    }

    private static String format(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
