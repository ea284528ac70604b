package com.jalrobex.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;

public final class StrUtil {

    public static boolean isEmpty(String str) {
        // Only null and "" count as empty; " " does not.
        return str == null || str.length() == 0;
    }

    /**
     * The screen density of the activity's display, in dots per inch.
     */
    public static String getDpi(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 160 dpi screen gives "160".
        return String.valueOf(metrics.densityDpi);
    }

    /**
     * The device id, or "" where the platform refuses it.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without phone-state permission. The catch below
            // turns that, and a missing telephony service, into "".
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The system's version name, sent beside the sys string.
     */
    public static String getVersionName() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * The MD5 of the string's UTF-8 bytes as lowercase hex.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask gives 0..255, so each byte is two hex digits (byte -1 becomes "ff").
                // The result is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
