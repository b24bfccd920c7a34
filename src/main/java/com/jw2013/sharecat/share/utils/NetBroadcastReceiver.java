/*
 * Watches Wi-Fi and connectivity broadcasts. Wi-Fi state and network state changes are only
 * logged. A connectivity change reopens the WebSocket when Wi-Fi or mobile data is connected and
 * available, or opens the system Wi-Fi settings screen when the network is not connected. The
 * three action checks are independent, and each broadcast matches at most one of them.
 */
package com.jw2013.sharecat.share.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.jw2013.sharecat.utils.WebSocketUtils;

public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Defaults to 0 when the extra is absent.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.e("TAG", "wifiState:" + wifiState);
        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.e("TAG", "isConnected:" + isConnected);
            }
        }

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (null != networkInfo) {
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    // A connected network of any other type, such as Ethernet, does nothing.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.i("TAG", getConnectionType(networkInfo.getType()) + "连上");
                        WebSocketUtils.getInstance().openSocket();
                    }
                } else {
                    Log.i("TAG",getConnectionType(networkInfo.getType()) + "断开");
                    // A receiver's context may not be an Activity, and startActivity from a
                    // non-Activity context throws without FLAG_ACTIVITY_NEW_TASK.
                    Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   context.startActivity(settingsIntent);
                }
            }
        }


    }


    /**
     * Returns a log label for mobile or Wi-Fi and an empty string for any other type.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
}
