/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * turns each system connectivity change into a local broadcast carrying a status number. The field
 * is set in onCreate, so getAppContext returns null until the application has been created.
 */
package com.belrolin.mvp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands the application context to the stores (CommonData, ChatDatabase) and the stand-ins.
 */
public class MvpApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The OS's connectivity changes reach MainActivity's network bar as network_state_changed
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered at registration is skipped, so only later changes
                // are forwarded.
                if (isInitialStickyBroadcast()) return;
                NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Status 0 means no connected network, 2 a connected Wi-Fi network, and 1 any
                // other connected type; a connected mobile network, for example, sends 1.
                int status = info == null || !info.isConnected() ? 0 : info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("network_state_changed").putExtra("status", status));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Context getAppContext() {
        return appContext;
    }
}
