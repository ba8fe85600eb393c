/*
 * Unrelated static helpers for strings, ids and dates. getDeviceId is the only one with state,
 * which it keeps through PreferencesUtil, and getReleaseTime falls back to DateToStr.
 */
package com.telvivo.modulebase.common.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

// String, id and date helpers.
public class Util {

    private static final String KEY_DEVICE_ID = "device_id";

    public static boolean isMobileNO(String mobile) {
        // Exactly 11 digits starting with 1: 13800000002 passes, while the 10-digit 1380000101 and
        // 23800001012 fail.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static String encodeMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // OR-ing in 0x100 forces three hex digits and substring(1) keeps the last two, so
                // byte 0x0a becomes 0a and never a lone a.
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null text also lands here, as a NullPointerException wrapped in
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    // ANDROID_ID, or else a random id generated once and kept in preferences.
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Ids shorter than 5 characters are rejected, both from the system and from the stored
        // fallback. The dashless UUID has 32 hex characters, so once it is stored it is reused on
        // every later call.
        if (id == null || id.length() < 5) {
            id = PreferencesUtil.getString(context, KEY_DEVICE_ID);
            if (id.length() < 5) {
                id = UUID.randomUUID().toString().replace("-", "");
                PreferencesUtil.putString(context, KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    // Parses an id to int; 0 when it is not a number.
    public static int toInt(Object value) {
        try {
            // String.valueOf turns null into "null", which fails to parse, so null also gives 0,
            // while " 42 " gives 42.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Date StrToDate(String s, String pattern) {
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date str2Date(String s, String pattern) {
        return StrToDate(s, pattern);
    }

    public static Date StrToDate2(String s) {
        return StrToDate(s, "yyyy-MM-dd HH:mm:ss");
    }

    public static String DateToStr(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    // 刚刚 under a minute, then n分钟前 and n小时前, otherwise the date.
    public static String getReleaseTime(Date date) {
        if (date == null) {
            return "";
        }
        // A date in the future gives a negative diff and so reads 刚刚. Integer division floors, so
        // 90 seconds gives 1分钟前 and 23 h 59 min gives 23小时前.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return DateToStr(date, "yyyy-MM-dd HH:mm");
    }
}
