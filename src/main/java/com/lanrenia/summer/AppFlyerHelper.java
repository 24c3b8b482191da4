/*
 * Starts AppsFlyer with a conversion listener that only logs attribution results, and sends named
 * in-app events built from a JSON array. initConext stores the activity whose application context
 * both methods use, so trackEvent depends on it having run.
 */
package com.lanrenia.summer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.bellemex.foodandroid.AppActivity;

import java.util.HashMap;
import java.util.Map;

public class AppFlyerHelper {
    public static final String APPKEY = "YOUR_APPSFLYER_DEV_KEY";
    private static AppActivity mContext;

    public static void initConext(Context context) {
        // The cast throws ClassCastException if the context is not an AppActivity.
        mContext = (AppActivity)context;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init registers the key and listener before start begins tracking; both calls are given
        // the application, not the activity.
        AppsFlyerLib.getInstance().init(APPKEY, conversionListener, mContext.getApplication());
        AppsFlyerLib.getInstance().start(mContext.getApplication());
    }

    public static void trackEvent(String name, String data) {
        try {
            // Expects an array of objects, each holding string "id" and "value"; e.g.
            // [{"id":"level","value":"3"}] becomes {level="3"}. A repeated id keeps its last
            // value.
            JsonArray objects = Json.parse(data).asArray();
            Map<String, Object> eventValue = new HashMap<String, Object>();
            for (JsonValue value : objects) {
                JsonObject object = value.asObject();
                // A missing field makes get return null and the call on it throws, and a
                // non-string value also throws; either way the whole event is dropped in the
                // catch.
                eventValue.put(object.get("id").asString(), object.get("value").asString());
            }
            // If initConext has not run, mContext is null and the exception is caught, so the
            // event is not sent.
            AppsFlyerLib.getInstance().logEvent(mContext.getApplication(), name, eventValue);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
