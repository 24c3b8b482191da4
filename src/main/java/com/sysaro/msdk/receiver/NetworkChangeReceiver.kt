/*
 * Maps each broadcast it receives to one NetworkType code and passes it to the callback set most
 * recently. With no callback set, the result is dropped.
 */
package com.sysaro.msdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.sysaro.msdk.constant.NetworkType

/**
 * Tells its callback the network type (NetworkType) on each connectivity broadcast.
 */
class NetworkChangeReceiver : BroadcastReceiver() {
    private var networkChangeCallback: ((Int) -> Unit)? = null

    fun setNetworkChangeCallback(callback: (Int) -> Unit) {
        networkChangeCallback = callback
    }

    /**
     * The intent's action is never read, so any broadcast delivered here triggers the lookup.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // The not-connected case is checked first. Any connected network other than Wi-Fi,
        // ethernet included, counts as cellular.
        val type = when {
            networkInfo == null || !networkInfo.isConnected -> NetworkType.TYPE_NOT_NETWORK
            networkInfo.type == ConnectivityManager.TYPE_WIFI -> NetworkType.TYPE_WIFI
            else -> NetworkType.TYPE_CELLULAR
        }
        networkChangeCallback?.invoke(type)
    }
}
