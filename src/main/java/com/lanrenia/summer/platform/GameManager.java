/*
 * Holds process-wide static references shared across the app: the active Platform, the current
 * Activity and a JSON configuration object. Each getter returns null until its setter runs, and
 * each setter overwrites the previous value without checks.
 */
package com.lanrenia.summer.platform;

import android.app.Activity;

import org.json.JSONObject;

public class GameManager {
    private static Platform platform = null;
    private static Activity activity = null;
    public static JSONObject getConfigs() {
        return configs;
    }

    public static void setConfigs(JSONObject configs) {
        GameManager.configs = configs;
    }

    private static JSONObject configs = null;

    /**
     * The private constructor prevents instances; all state is static.
     */
    private GameManager(){};

    public static final void setPlatform(Platform p){
        platform = p;
    }

    public static final Platform getPlatform(){
        return platform;
    }

    public static final void setActivity(Activity activity){
        GameManager.activity = activity;
    }

    public static final Activity getActivity(){
        return GameManager.activity;
    }
}
