package com.lanrenia.summer;

import android.content.Context;
import android.os.SystemClock;

public class XDHelper {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts one delay back so the first tap is never taken as a double tap.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * The app's resource id by name, 0 when there is none.
     */
    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * True for a tap within 500 ms of the last accepted one.
     */
    public static boolean isDoubleClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
