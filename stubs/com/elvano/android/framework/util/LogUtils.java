// Stand-in for the maker's Android framework LogUtils: not the framework. Only the error-log switch.
package com.elvano.android.framework.util;

public class LogUtils {

    public static boolean allowE;
}
