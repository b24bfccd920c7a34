package com.jw2013.sharecat.base;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.jw2013.sharecat.db.SharedPreferencesUtils;
import com.jw2013.sharecat.share.utils.NetBroadcastReceiver;
import com.jw2013.sharecat.utils.Config;
import com.jw2013.sharecat.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the application context, stores the screen size that the overlay services read, and
 * listens for network changes so that the socket opens once a connection is up.
 */
public class MyApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        saveScreenSize();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new NetBroadcastReceiver(), filter);
    }

    /**
     * After a rotation the new size is stored first, then FLIPWH tells the services: "h" in
     * landscape, "v" otherwise.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        saveScreenSize();
        String hw = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "h" : "v";
        EventBus.getDefault().post(new EventMessage(Config.FLIPWH, hw));
    }

    private void saveScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SharedPreferencesUtils.setScreenWidth(metrics.widthPixels);
        SharedPreferencesUtils.setScreenHeight(metrics.heightPixels);
        SharedPreferencesUtils.setScreenDensity(metrics.density);
    }
}
