/*
 * Checks SessionManager under Robolectric. Its session id must be twelve letters or digits and
 * stay the same across calls. Its network name must follow the active network that the
 * connectivity shadow reports.
 */
package com.alibaba.sdk.android.httpdns.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void oneTwelveCharacterIdForTheProcess() {
        String id = SessionManager.getInstance().getSessionId();
        assertTrue(id, id.matches("[A-Za-z0-9]{12}"));
        // A second call must return the same id, so the id is fixed once created.
        assertEquals(id, SessionManager.getInstance().getSessionId());
    }

    @Test
    public void networkNameOfTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo set on the shadow is what getActiveNetworkInfo returns to
        // the code under test.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", SessionManager.getInstance().getNetworkName());
        // With no active network, the name falls back to "unknown".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("unknown", SessionManager.getInstance().getNetworkName());
    }
}
