/*
 * Passes error messages straight to android.util.Log at error level.
 */
package com.jalrobex.util;

import android.util.Log;

public final class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

}
