/*
 * Forwards log calls to android.util.Log at five levels, gated by one static switch that starts
 * enabled. Each tag gets a prefix, so d("Net", "ok") logs under the tag "UpushSdkLog: Net", and a
 * null message is written as the text "null".
 */
package com.elvano.push.util;

import android.util.Log;

public class UpushSdkLog
{

    private static boolean openLog = true;

    private static String logTag = "UpushSdkLog";

    /**
     * The flag is static, so turning it off silences every caller in the process.
     */
    public static void setOpenLog(boolean openLog)
    {
        UpushSdkLog.openLog = openLog;
    }

    public static void d(String tag, String msg)
    {
        if (openLog)
        {
            Log.d(logTag + ": " + tag, (msg == null ? "null" : msg));
        }
    }

    public static void i(String tag, String msg)
    {
        if (openLog)
        {
            Log.i(logTag + ": " + tag, (msg == null ? "null" : msg));
        }
    }

    public static void v(String tag, String msg)
    {
        if (openLog)
        {
            Log.v(logTag + ": " + tag, (msg == null ? "null" : msg));
        }
    }

    public static void e(String tag, String msg)
    {
        if (openLog)
        {
            Log.e(logTag + ": " + tag, (msg == null ? "null" : msg));
        }
    }

    public static void w(String tag, String msg)
    {
        if (openLog)
        {
            Log.w(logTag + ": " + tag, (msg == null ? "null" : msg));
        }
    }
}
