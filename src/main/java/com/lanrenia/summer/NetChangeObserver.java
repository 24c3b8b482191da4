/*
 * Callbacks that MNetworkStateReceiver calls on each connectivity change; onConnected carries the
 * network's NetType.
 */
package com.lanrenia.summer;

/**
 * 网络状态变化的观察者
 */
public interface NetChangeObserver {
    void onConnected(NetType type);

    void onDisConnected();
}
