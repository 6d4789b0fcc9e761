// Stand-in for SuperSDK's YzForUnity (sign-in, pay, ads): not the SDK. Each call only logs.
package com.elvano.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class YzForUnity {

    private static void log(String call) {
        Log.i("YzForUnity", call);
    }

    /**
     * Every method here only writes one log line under the tag YzForUnity. The activity, bundle,
     * configuration and intent passed in are ignored, so no sign-in, payment or ad setup takes
     * place.
     */
    public static void init(Activity activity, int urlType) {
        log("init " + urlType);
    }

    public static void initAd(Activity activity, int urlType) {
        log("initAd " + urlType);
    }

    public static void isOpenLog(boolean open) {
        log("isOpenLog " + open);
    }

    public static void onStart() {
        log("onStart");
    }

    public static void onRestart() {
        log("onRestart");
    }

    public static void onResume() {
        log("onResume");
    }

    public static void onPause() {
        log("onPause");
    }

    public static void onStop() {
        log("onStop");
    }

    public static void onDestroy() {
        log("onDestroy");
    }

    public static void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState");
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
    }

    public static void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }
}
