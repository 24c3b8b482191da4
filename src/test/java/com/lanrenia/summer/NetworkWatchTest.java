/*
 * Checks the started AppActivity as an observer of MNetworkStateReceiver. When a broadcast finds
 * no active network, it opens a dialog titled 无网络 with 退出 as the positive button and 重试 as the
 * negative. Tapping 重试 while still offline opens a fresh dialog. A Wi-Fi connection dismisses the
 * dialog, and after unregistering, the activity no longer reacts.
 */
package com.lanrenia.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellemex.foodandroid.AppActivity;
import com.bellemex.foodandroid.AppActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkWatchTest {

    @Test
    public void offlineOpensTheDialogAndWifiClosesIt() {
        AppActivity activity = AppActivityTest.start();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));

        // No active network makes the receiver call onDisConnected on each observer.
        connectivity.setActiveNetworkInfo(null);
        broadcast(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无网络", shadowOf(dialog).getTitle());
        assertTrue(dialog.isShowing());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // 重试 while still offline: the dialog comes back
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog retried = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog is built on each retry rather than the old one being shown again.
        assertNotSame(dialog, retried);
        assertFalse(dialog.isShowing());
        assertEquals("重试", retried.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(retried.isShowing());
        dialog = retried;

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network goes to onConnected, and the open dialog is dismissed.
        broadcast(activity);
        assertFalse(dialog.isShowing());

        // After unregistering, an offline broadcast builds no dialog, so the latest one is still
        // the dialog from before.
        MNetworkStateReceiver.unRegisterNetStateObserver(activity);
        connectivity.setActiveNetworkInfo(null);
        broadcast(activity);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void broadcast(AppActivity activity) {
        // The receiver declared for this action gets the broadcast; idling delivers it and runs
        // whatever the observer posts.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
    }
}
