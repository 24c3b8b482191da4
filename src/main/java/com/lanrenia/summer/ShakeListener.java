package com.lanrenia.summer;

/**
 * Callbacks for shake detection and raw accelerometer values.
 */
public interface ShakeListener {
    /**
     * 摇一摇回调事件
     * @param force 摇动力度时间
     */
    void onShake(float force);

    /**
     * 加速度变化回调
     * @param x x轴加速度
     * @param y y轴加速度
     * @param z z轴加速度
     */
    void onAccelerationChanged(float x, float y, float z);
}
