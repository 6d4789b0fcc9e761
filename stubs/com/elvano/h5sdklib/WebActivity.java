// Stand-in for the H5 SDK's WebActivity and its H5SDK entry point: not the SDK, and no page is
// shown. open keeps what the page would get; protocol, payment and close raise the page's events
// through the listeners kept.
package com.elvano.h5sdklib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.elvano.h5sdklib.view.CloseListener;
import com.elvano.h5sdklib.view.H5SDKPayCallBack;
import com.elvano.h5sdklib.view.H5SDKProtocolCallBack;

import java.util.Map;

public class WebActivity {

    public static class H5SDK {

        private static final H5SDK instance = new H5SDK();

        /** What the page last got from the game. */
        public volatile String openedUrl;
        public volatile Map<String, String> openedUserInfo;
        public volatile String orderId;
        public volatile String protocolAnswer;

        private volatile H5SDKProtocolCallBack protocolCallBack;
        private volatile H5SDKPayCallBack payCallBack;
        private volatile CloseListener closeListener;

        public static H5SDK getInstance() {
            return instance;
        }

        /**
         * Only logs and stores the user info and url. The activity is ignored and no page opens,
         * so the page's events must be raised by calling protocol, payment and close.
         */
        public void open(Map<String, String> userInfo, String url, Activity activity) {
            Log.i("H5SDK", "open " + url + " " + userInfo);
            openedUserInfo = userInfo;
            openedUrl = url;
        }

        /**
         * Each register call replaces the listener kept before, so only the latest one of each
         * kind gets events.
         */
        public void commonProtocol(H5SDKProtocolCallBack callBack) {
            protocolCallBack = callBack;
        }

        public void payProtocol(H5SDKPayCallBack callBack) {
            payCallBack = callBack;
        }

        public void viewCloseListener(CloseListener listener) {
            closeListener = listener;
        }

        public void getOrderIdSuccess(String orderId) {
            Log.i("H5SDK", "getOrderIdSuccess " + orderId);
            this.orderId = orderId;
        }

        public void commonProtocolCallback(String protocol) {
            Log.i("H5SDK", "commonProtocolCallback " + protocol);
            protocolAnswer = protocol;
        }

        public void onResume() {
            Log.i("H5SDK", "onResume");
        }

        public void onPause() {
            Log.i("H5SDK", "onPause");
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.i("H5SDK", "onActivityResult " + requestCode + " " + resultCode);
        }

        /** The page's events. */
        public void protocol(String protocol) {
            // If no listener has been registered, the event is dropped without notice.
            if (protocolCallBack != null) {
                protocolCallBack.commonProtocol(protocol);
            }
        }

        public void payment(String productId) {
            if (payCallBack != null) {
                payCallBack.paymentBlock(productId);
            }
        }

        public void close() {
            if (closeListener != null) {
                closeListener.close();
            }
        }
    }
}
