/*
 * Reads details about the running app from its own package entry: two configuration values from
 * manifest meta-data, the app label, and the app icon as a Drawable or as a resource id. Each
 * method looks up the ApplicationInfo for context.getPackageName() separately. A
 * NameNotFoundException is caught and its stack trace printed. An empty or zero result is logged
 * through LogUtils, and the method still returns. The string methods append "" to their result, so
 * a failed lookup that leaves the variable null comes back as the text "null" after the empty
 * check has already logged the error.
 */
package com.elvano.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elvano.push.common.utils.LogUtils;

public class ReadManifestData
{

    private static String TAG = "ReadManifestData";

    public static String getAppid(Context context)
    {
        PackageManager pms = context.getApplicationContext()
                                    .getPackageManager();
        ApplicationInfo appInfo = null;
        String appid = null;
        try
        {
            // GET_META_DATA is what makes appInfo.metaData get filled in; without the flag the
            // meta-data Bundle is not populated.
            appInfo = pms.getApplicationInfo(context.getPackageName(),
                                             PackageManager.GET_META_DATA);
            // String.valueOf takes the meta-data value whatever its stored type, so a numeric
            // UPUSH_APPID comes back as its decimal text; a missing one gives "".
            Object value = appInfo.metaData.get("UPUSH_APPID");
            appid = value == null ? "" : String.valueOf(value);
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appid))
            LogUtils.print("error: appid is null");
        return appid + "";
    }

    public static String getAppKey(Context context)
    {
        PackageManager pms = context.getApplicationContext()
                                    .getPackageManager();
        ApplicationInfo appInfo = null;
        String appKey = null;
        try
        {
            appInfo = pms.getApplicationInfo(context.getPackageName(),
                                             PackageManager.GET_META_DATA);
            // Bundle.getString returns null when the stored value is not a String, as with a
            // numeric meta-data value, so the fallback reads it as an int. A value of 12345 stored
            // as an integer yields "12345". A key absent in both forms gives getInt's default 0
            // and so the text "0", which passes the empty check without a log.
            appKey = appInfo.metaData.getString("UPUSH_APPKEY");
            if (TextUtils.isEmpty(appKey))
                appKey = "" + appInfo.metaData.getInt("UPUSH_APPKEY");
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appKey))
            LogUtils.print("error: appKey is null");
        return appKey + "";
    }

    public static String getAppName(Context context)
    {
        PackageManager pms = context.getApplicationContext()
                                    .getPackageManager();
        ApplicationInfo appInfo = null;
        String appName = null;
        try
        {
            appInfo = pms.getApplicationInfo(context.getPackageName(),
                                             PackageManager.GET_ACTIVITIES);
            appName = appInfo.loadLabel(context.getPackageManager())
                             .toString();
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appName))
            LogUtils.print("error: appName is null");
        return appName + "";
    }

    public static Drawable getAppIcon(Context context)
    {
        PackageManager pms = context.getApplicationContext()
                                    .getPackageManager();
        ApplicationInfo appInfo = null;
        Drawable appIcon = null;
        try
        {
            appInfo = pms.getApplicationInfo(context.getPackageName(),
                                             PackageManager.GET_META_DATA);
            // loadIcon turns the same manifest icon entry that getAppIconId reads as a raw id into
            // a Drawable.
            appIcon = appInfo.loadIcon(context.getPackageManager());
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (null == appIcon)
            LogUtils.print("error: appIcon is null");
        return appIcon;
    }

    public static int getAppIconId(Context context)
    {
        PackageManager pms = context.getApplicationContext()
                                    .getPackageManager();
        ApplicationInfo appInfo = null;
        int appIconId = 0;
        try
        {
            appInfo = pms.getApplicationInfo(context.getPackageName(),
                                             PackageManager.GET_META_DATA);
            // icon holds the manifest icon resource id and stays 0 when none is declared, which is
            // the case the check below logs.
            appIconId = appInfo.icon;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        if (0 == appIconId)
            LogUtils.print("error: appIcon is null");
        return appIconId;
    }
}
