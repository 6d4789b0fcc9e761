package com.elvano.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elvano.push.PushInterface;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

/**
 * BroadcastReceiver to handle change of state to network connectivity
 */
public class MobileStateReceiver extends BroadcastReceiver {
  // holds current network state to determine change in state
  private int mLastNetworkType = -1;
  /**
   * A type of -1 with a null state means no previous connection is known.
   */
  private String mLastNetworkState = null;

  @Override
  public void onReceive(final Context context, final Intent intent) {
  	// With push switched off, every broadcast is ignored and the saved network state is left as it
  	// was.
  	boolean pushState = Tools.getPushState(context);
  	if (!pushState){
  		LogUtils.print("pushState = false");
  		return;
  	}
  	
    boolean hasChanged = false;
    boolean isConnected = false;
    try {
      // Only connectivity broadcasts go through change detection; any other action, and any
      // exception below, calls init directly.
      if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
        ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = null;
        if (manager != null) {
          network = manager.getActiveNetworkInfo();
        }
        
        // A network that exists but is not connected leaves the saved state unchanged and never
        // triggers init.
        if (network != null && network.isConnected()) {
          if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            // check for the wifi change by the access point's MAC address
            WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifi = wifiManager.getConnectionInfo();
            // A Wi-Fi change is judged by address only when the previous connection was also
            // Wi-Fi; any other previous state counts as a change.
            if (mLastNetworkState != null
                && mLastNetworkType == ConnectivityManager.TYPE_WIFI) {
              if (wifi != null) {
                hasChanged = !mLastNetworkState.equals(wifi.getBSSID());
                mLastNetworkState = wifi.getBSSID();
              } else {
                mLastNetworkState = null;
                hasChanged = true;
              }
            } else {
              // coming from a non-wifi state
              hasChanged = true;
            }
            if (wifi != null) {
              // update the last access point's MAC address
              mLastNetworkState = wifi.getBSSID();
            } else {
              mLastNetworkState = null;
            }
            // update the last state we were connected to
            mLastNetworkType = network.getType();
          }
          // we are dealing with mobile network
          else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
            // For mobile, a different previous type, a null saved state or different extra info
            // all count as a change.
            if (mLastNetworkState == null
                || mLastNetworkType != ConnectivityManager.TYPE_MOBILE
                || !mLastNetworkState.equals(network.getExtraInfo())) {
              hasChanged = true;
            }
            mLastNetworkState = network.getExtraInfo();
            mLastNetworkType = network.getType();
          }
          // not dealing with wifi nor mobile
          else {
            // reset the saved state
            mLastNetworkType = -1;
            mLastNetworkState = null;
          }
          // isConnected is set only in this branch, so init is triggered only by a change to a
          // network in the CONNECTED state.
          isConnected = (network.getState() == NetworkInfo.State.CONNECTED);
        } else if (network == null) { 
          // no network
          mLastNetworkType = -1;
          mLastNetworkState = null;
        }
        // trigger connect change if this was a change away from no
        // connectivity or change in connectivity type
        if (hasChanged && isConnected) {
          connectionRequest(context);
        }
      } else {
        // trigger connect change for all other actions
        connectionRequest(context);
      }
    } catch (Exception ignore) {
      connectionRequest(context);
    }
  }

  /**
   * Trigger the service to connect
   * 
   * @param context
   */
  private void connectionRequest(final Context context) {
  	PushInterface.init(context);
  }
}
