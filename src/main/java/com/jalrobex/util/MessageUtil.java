/*
 * Shows a short toast from either literal text or a string resource id, doing nothing when the
 * context is null.
 */
package com.jalrobex.util;

import android.content.Context;
import android.widget.Toast;

public final class MessageUtil {

    public static void alertMessage(Context context,String msg){
        if(null != context)  Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    public static void alertMessage(Context context,int msg){
        if(null != context)  Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
