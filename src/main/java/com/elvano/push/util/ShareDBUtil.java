/*
 * Keeps the push SDK's persisted strings in one private SharedPreferences file: a uid, a register
 * id, a register id paired with a uid, and two time settings. Each getter/setter pair works on a
 * single key, and getters return "" when the key was never written. Setters write with commit(),
 * so the call blocks until the value is on disk and a following read sees it.
 */
package com.elvano.push.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareDBUtil
{
    /**
     * Every accessor opens this same file name; renaming it would leave previously stored values
     * unread.
     */
    private static final String upushDbName = "upushDataDb";
    
    public static void setUid(Context context, String uid)
    {
        SharedPreferences upushDb = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        upushDb.edit().putString("uid", uid).commit();
    }

    public static String getUid(Context context){
        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        return upushDbForPush.getString("uid", "");
    }
    
    public static String getRegisterId(Context context)
    {
        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        return upushDbForPush.getString("registerId", "");
    }

    public static void setRegisterId(Context context, String registerId)
    {

        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        upushDbForPush.edit().putString("registerId", registerId).commit();
    }

    public static String getRegisterIdForUid(Context context){
        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        return upushDbForPush.getString("registerIdForUid", "");
    }
    
    /**
     * The value is stored verbatim as one string; nothing here splits or checks the combined id.
     */
    public static void setRegisterIdForUid(Context context, String relativeidAndRegisterId){
        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        upushDbForPush.edit().putString("registerIdForUid", relativeidAndRegisterId).commit();
    }
    
    public static String getNoPushTime(Context context){
        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        return upushDbForPush.getString("noPushTime", "");
    }
    
    /**
     * Time values are opaque strings here; their format is set by callers, and the getter's ""
     * means unset.
     */
    public static void setNoPushTime(Context context, String time){
        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        upushDbForPush.edit().putString("noPushTime", time).commit();
    }
    
    public static String getSilenceTime(Context context){
        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        return upushDbForPush.getString("silenceTime", "");
    }
    
    public static void setSilenceTime(Context context, String time){
        SharedPreferences upushDbForPush = context.getSharedPreferences(upushDbName, Context.MODE_PRIVATE);
        upushDbForPush.edit().putString("silenceTime", time).commit();
    }
}
