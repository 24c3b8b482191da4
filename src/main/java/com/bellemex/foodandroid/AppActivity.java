/*
 * Runs GameActivity's own onCreate first, then hands this activity as context to Aria,
 * SummerAudio, ShakeSDK, AppFlyerHelper and AIHelper, in that order.
 */
package com.bellemex.foodandroid;

import android.os.Bundle;

import com.arialyy.aria.core.Aria;
import com.lanrenia.summer.AIHelper;
import com.lanrenia.summer.AppFlyerHelper;
import com.lanrenia.summer.GameActivity;
import com.lanrenia.summer.SummerAudio;
import com.prirebex.summer.food.ShakeSDK;

/**
 * The launcher activity: the game, then the SDKs its Lua bridges use.
 */
public class AppActivity extends GameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, so the activity is fully created before any helper is given
        // it.
        super.onCreate(savedInstanceState);
        Aria.init(this);
        SummerAudio.getInstance().init(this);
        ShakeSDK.getInstance().init(this);
        AppFlyerHelper.initConext(this);
        AIHelper.initConext(this);
    }
}
