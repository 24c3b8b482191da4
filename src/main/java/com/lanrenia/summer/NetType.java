/*
 * The kind of connected network MNetworkStateReceiver reports; NONET stands for any type it does
 * not list.
 */
package com.lanrenia.summer;

public enum NetType {
    WIFI, MOBILE, ETHERNET, NONET
}
