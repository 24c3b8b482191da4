/*
 * Integer codes for network state: no network, Wi-Fi, or cellular, numbered one to three.
 */
package com.sysaro.msdk.constant;

public class NetworkType {
    //无网络
    public final static int TYPE_NOT_NETWORK =1;
    //WIFI
    public final static int TYPE_WIFI =2;
    //2G.3G.4G.5G网络
    public final static int TYPE_CELLULAR=3;

}
