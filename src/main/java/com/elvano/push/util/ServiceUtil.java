/*
 * Provides a service-start entry point whose one-argument form forwards -1 as the notify id.
 */
package com.elvano.push.util;

import android.content.Context;

public class ServiceUtil
{
    public static final String KEY_NOTIFY_ID = "notifyId";

    public static void startService(Context context)
    {
        startService(context, -1);
    }

    public static void startService(Context context, int notifyId)
    {

    }
}
