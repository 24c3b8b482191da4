/*
 * Holds a lazily created singleton that builds a random 12-character session id from letters and
 * digits once, on first use, and keeps it for the process. It also reports two values read from
 * a_2.a() on each call: the raw k() string, and a name for the network type code.
 */
package com.alibaba.sdk.android.httpdns.e;

import android.util.Log;

import java.util.Random;

public class SessionManager {
    private String sessionId;
    private SessionManager() {
        try {
            Random random = new Random();
            char[] cs = new char[12];
            char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
            for (int i = 0; i < 12; i++) {
                // Each of the 12 positions is drawn on its own from the 62 letters and digits, so
                // characters may repeat.
                cs[i] = chars[random.nextInt(chars.length)];
            }
            sessionId = new String(cs);
        } catch (Exception e) {
            // If construction throws, sessionId stays null and getSessionId returns null for the
            // rest of the process.
            Log.d("SessionTrackMgr", e.getMessage(), e);
        }
    }

    public static SessionManager getInstance() {
        return SessionManager.Holder.INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getK() {
        return com.alibaba.sdk.android.httpdns.c.a_2.a().k();
    }

    public String getNetworkName() {
        int nt = com.alibaba.sdk.android.httpdns.c.a_2.a().getNetworkType();
        // Codes 1 to 4 map to names, e.g. 3 gives "3g"; any other code, such as 0 or 5, falls
        // through to "unknown".
        switch (nt) {
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
        }
        return "unknown";
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, so the
     * constructor runs once even with concurrent callers.
     */
    static private final class Holder {
        private static final SessionManager INSTANCE = new SessionManager();
    }
}
