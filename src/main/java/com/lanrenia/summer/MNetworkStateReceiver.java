/*
 * Fans each connectivity broadcast out to a static list of NetChangeObserver objects. When there
 * is no active connected network, each observer gets onDisConnected. Otherwise each gets
 * onConnected with the network's NetType. Observers join and leave through the two static methods,
 * and every receiver instance reads the same list.
 */
package com.lanrenia.summer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Declared in the manifest for CONNECTIVITY_ACTION; tells each registered observer of the change.
 */
public class MNetworkStateReceiver extends BroadcastReceiver {
    /**
     * Static, so the receiver instance Android creates for a broadcast sees observers that were
     * registered anywhere in the process.
     */
    private static final ArrayList<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();

    public static void registerNetStateObserver(NetChangeObserver observer) {
        // Registering the same observer twice keeps one entry, so it is told once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterNetStateObserver(NetChangeObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn == null ? null : conn.getActiveNetworkInfo();
        // Iterates a copy, so an observer may register or unregister from inside its callback
        // without a ConcurrentModificationException.
        for (NetChangeObserver observer : new ArrayList<NetChangeObserver>(observers)) {
            // The connection state is the same for every observer; only the callback differs
            // between the two branches.
            if (info == null || !info.isConnected()) {
                observer.onDisConnected();
            } else {
                observer.onConnected(getNetType(info.getType()));
            }
        }
    }

    // Wi-Fi, mobile and ethernet count as connected, as in GameActivity.isNetworkConnected.
    private static NetType getNetType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return NetType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetType.ETHERNET;
        }
        // Any other connected type, Bluetooth or VPN for example, is reported as NONET even though
        // onConnected is the callback used.
        return NetType.NONET;
    }
}
