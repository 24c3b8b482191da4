/*
 * Launches AppActivity through Robolectric and checks what it shows. With a network, the result is
 * a sensor-landscape, keep-screen-on Cocos2dx view with empty configs and an AppsFlyer start log
 * line. Without a network, a Warning dialog appears and configs stay null. start() is shared by
 * the other test classes, which rely on it to destroy the previous activity and reset
 * GameManager's configs before each launch.
 */
package com.bellemex.foodandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.view.WindowManager;


import com.lanrenia.summer.platform.GameManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: AppActivity as Android launches it. Each case prints what the started app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Static, so the next start() call can destroy the activity built by the previous one.
     */
    private static ActivityController<AppActivity> running;

    public static AppActivity start() {
        if (running != null) {
            running.destroy(); // the last test's activity leaves the network watch
        }
        // Clears configs left by an earlier launch, so the online and offline checks see only this
        // launch's value.
        GameManager.setConfigs(null);
        // setup() drives create, start, postCreate, resume and visible, so onCreate and its helper
        // initialisation have run when it returns.
        running = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = running.get();
        // Runs work the activity posted to the main looper, so the dialog and configs read below
        // reflect it.
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // These printed lines only describe the started app in the test output; the assertions are
        // in the test cases.
        System.out.println("orientation: " + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? "sensor landscape" : "sensor portrait"));
        System.out.println("content view: " + ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()));
        System.out.println("configs: " + GameManager.getConfigs());
        return activity;
    }

    @Test
    public void startsOnline() {
        AppActivity activity = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertSame(activity, GameManager.getActivity());
        assertEquals("{}", GameManager.getConfigs().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The first AppsFlyerLib log line starting with "start " shows that attribution was
        // started during launch.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").get(0).msg.startsWith("start "));
    }

    @Test
    public void offlineShowsTheWarning() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Must be set before start(), so the activity sees no network while it is being created.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Warning", shadowOf(dialog).getTitle());
        // Offline, configs are never set, so the null written by start() remains.
        assertNull(GameManager.getConfigs());
    }
}
