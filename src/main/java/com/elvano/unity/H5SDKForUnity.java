/*
 * Bridges a Unity game and the H5SDK web view. init stores the Unity receiver names and registers
 * protocol, payment and close listeners on the UI thread, and each listener forwards its event to
 * Unity as a JSON string built by H5SDKUtils. openH5SDK parses user info JSON into a flat string
 * map before opening the view on the UI thread. getOrderIdSuccess and commonProtocol pass values
 * from Unity back into the SDK. init should run first so that events have a receiver.
 */
package com.elvano.unity;

import com.unity3d.player.UnityPlayer;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.h5sdklib.view.CloseListener;
import com.elvano.h5sdklib.view.H5SDKPayCallBack;
import com.elvano.h5sdklib.view.H5SDKProtocolCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：h5sdkforunity类
 */
public class H5SDKForUnity {

    /**
     * Target GameObject and method for every UnitySendMessage call. Listeners read these fields
     * when they fire, so a later init call redirects events from listeners already registered.
     */
    static String gameObjectName;
    static String methodName;


    /**
     * 初始化方法
     *
     * @param unityGameObjectName unityGameObjectName
     * @param unityMethodName unityMethodName
     */
    public static void init(final String unityGameObjectName, final String unityMethodName) {
        gameObjectName = unityGameObjectName;
        methodName = unityMethodName;
        // Registration and the init message run on the activity's UI thread, so init may be called
        // from Unity's own thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //协议回调
                H5SDK.getInstance().commonProtocol(new H5SDKProtocolCallBack() {
                    @Override
                    public void commonProtocol(final String protocol) {
                        // Moves onto the UI thread before messaging Unity, whichever thread the
                        // SDK calls the listener from.
                        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnityPlayer.UnitySendMessage(gameObjectName, methodName, H5SDKUtils.generateH5SDKCallBackJson("commonprotocol", protocol));
                            }
                        });
                    }
                });
                //跳转充值的回调
                H5SDK.getInstance().payProtocol(new H5SDKPayCallBack() {
                    @Override
                    public void paymentBlock(final String productId) {
                        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnityPlayer.UnitySendMessage(gameObjectName, methodName, H5SDKUtils.generateH5SDKCallBackJson("payh5sdk", productId));
                            }
                        });
                    }
                });
                //关闭的回调
                H5SDK.getInstance().viewCloseListener(new CloseListener() {
                    @Override
                    public void close() {
                        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnityPlayer.UnitySendMessage(gameObjectName, methodName, H5SDKUtils.generateH5SDKCallBackJson("close", ""));
                            }
                        });
                    }
                });

                // Sent only after all three listeners are set, with a payload such as
                // {"eventname":"init","data":"init success"}.
                UnityPlayer.UnitySendMessage(gameObjectName, methodName, H5SDKUtils.generateH5SDKCallBackJson("init", "init success"));
            }
        });


    }

    /**
     * openH5SDK 直接打开
     *
     * @param url url
     * @param userinfojson userinfojson
     */
    public static void openH5SDK(final String url, final String userinfojson) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts empty so that a malformed userinfojson still opens the view, with no user
                // info, instead of aborting.
                Map<String, String> userinfo = new HashMap<String, String>();
                try {
                    userinfo = getMap(userinfojson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                H5SDK.getInstance().open(userinfo, url, UnityPlayer.currentActivity);
            }
        });

    }

    /**
     * API:获取订单号
     *
     * @param orderid orderid
     */
    public static void getOrderIdSuccess(String orderid) {

        // Unlike init and openH5SDK, this runs on the caller's thread.
        H5SDK.getInstance().getOrderIdSuccess(orderid);

    }

    public static void commonProtocol(String protocol) {
        H5SDK.getInstance().commonProtocolCallback(protocol);
    }


    /**
     * Nested objects and arrays are flattened by jsonToMap. A string that isn't a JSON object
     * throws JSONException.
     */
    public static Map<String, String> getMap(String jsonString) throws JSONException {
        return H5SDKUtils.jsonToMap(new JSONObject(jsonString));
    }
}
