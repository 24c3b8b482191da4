/*
 * Exercises DevicesUtils and two GameActivity statics under Robolectric, driving them through
 * shadowed system services instead of hardware: build info, locale currency, clipboard, log,
 * connectivity, packages, usage stats, telephony, Wi-Fi and external storage. The helpers take no
 * Context argument, and most tests call AppActivityTest.start() before using them. Each test sets
 * shadow state first and then checks either the helper's return value or what it left in a shadow,
 * such as the clip, the broadcast intents, the next started activity or the log entries.
 */
package com.lanrenia.summer.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bellemex.foodandroid.AppActivity;
import com.bellemex.foodandroid.AppActivityTest;
import com.lanrenia.summer.GameActivity;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DevicesUtilsTest {

    @Test
    public void systemVersionAndModel() {
        ShadowBuild.setModel("Pixel 9");
        // The expected release string comes from the SDK level Robolectric runs under, because the
        // test sets only the model.
        assertEquals("15", DevicesUtils.getSystemVersion());
        assertEquals("Pixel 9", DevicesUtils.getDeviceModel());
    }

    @Test
    public void currencyCodeAndSymbol() {
        assertEquals("USD", DevicesUtils.getCurrencyCode("US"));
        assertEquals("$", DevicesUtils.getCurrencySymbol("US"));
        assertEquals("JPY", DevicesUtils.getCurrencyCode("JP"));
        assertEquals("¥", DevicesUtils.getCurrencySymbol("JP"));
        // For an empty or unknown region the currency code is the fixed text NO_CODE, while the
        // symbol for an empty region falls back to "$".
        assertEquals("NO_CODE", DevicesUtils.getCurrencyCode(""));
        assertEquals("$", DevicesUtils.getCurrencySymbol(""));
        assertEquals("NO_CODE", DevicesUtils.getCurrencyCode("ZZ"));
    }

    @Test
    public void pasteboardKeepsLinksAsUrisAndTextAsText() {
        AppActivity activity = AppActivityTest.start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A string that parses as a link must reach the clipboard as a URI item, so getUri is
        // compared; plain text is read back through getText instead.
        DevicesUtils.storePasteboard("https://game.test/invite");
        ClipData.Item link = clipboard.getPrimaryClip().getItemAt(0);
        assertEquals(Uri.parse("https://game.test/invite"), link.getUri());
        DevicesUtils.storePasteboard("hello");
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void emojiRunsAreSplitFromText() {
        // The input is UTF-8 bytes. The two adjacent emoji, each a surrogate pair, must form one
        // run with isEmoji 1 between the text runs "ab" and "c". An empty byte array gives an
        // empty JSON array.
        assertEquals("[{\"text\":\"ab\",\"isEmoji\":0},{\"text\":\"\uD83D\uDE00\uD83D\uDE00\",\"isEmoji\":1},{\"text\":\"c\",\"isEmoji\":0}]",
                DevicesUtils.dealWithEmoji("ab\uD83D\uDE00\uD83D\uDE00c".getBytes(StandardCharsets.UTF_8)));
        assertEquals("[]", DevicesUtils.dealWithEmoji(new byte[0]));
    }

    @Test
    public void photoIsCopiedIntoTheAlbumAndScanned() throws Exception {
        AppActivity activity = AppActivityTest.start();
        File photo = new File(activity.getFilesDir(), "shot.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // A return of 1 marks success. The copy must land alone in the DICM folder of external
        // storage with the same three bytes, and the first broadcast must ask the media scanner to
        // scan that copy's file URI.
        assertEquals(1, DevicesUtils.storePhotoAlum(photo.getPath()));
        File[] album = new File(Environment.getExternalStorageDirectory(), "DICM").listFiles();
        assertEquals(1, album.length);
        assertEquals(3, album[0].length());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(album[0]), scan.getData());
    }

    @Test
    public void systemLog() {
        DevicesUtils.ssSystemLog("level 3");
        // A null message is not dropped: a fixed notice is logged under the tag "Summer" in its
        // place, so it is the second log entry.
        DevicesUtils.ssSystemLog(null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Summer");
        assertEquals("level 3", logs.get(0).msg);
        assertEquals("ssSystemLog input string is null", logs.get(1).msg);
    }

    @Test
    public void networkStateForWifiMobileAndNone() {
        AppActivity activity = AppActivityTest.start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type, subtype, availability and state. Connected Wi-Fi
        // reports TYPE_WIFI, connected mobile reports its subtype name, and both a disconnected
        // network and a null active network give false and GET_NET_TYPE_ERROR.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(DevicesUtils.getNetWorkState());
        assertEquals("TYPE_WIFI", DevicesUtils.checkNet());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
        assertTrue(DevicesUtils.getNetWorkState());
        assertEquals("NETWORK_TYPE_HSPA", DevicesUtils.checkNet());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertFalse(DevicesUtils.getNetWorkState());
        assertEquals("GET_NET_TYPE_ERROR", DevicesUtils.checkNet());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(DevicesUtils.getNetWorkState());
        assertEquals("GET_NET_TYPE_ERROR", DevicesUtils.checkNet());
    }

    @Test
    public void hasPackageForInstalledAndMissing() {
        AppActivityTest.start();
        // After start, the app's own package is known to Robolectric's package manager, so it is
        // found; a name that was never installed is not.
        assertTrue(DevicesUtils.hasPackage("com.bellemex.foodandroid"));
        assertFalse(DevicesUtils.hasPackage("com.example.missing"));
    }

    @Test
    public void runningAppsFromUsageStatsOrTheSettingsScreen() {
        AppActivity activity = AppActivityTest.start();
        // The first call returns "[]" and opens the usage-access settings screen, which the shadow
        // records as the next started activity.
        assertEquals("[]", DevicesUtils.getAndroidRunningApps());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        long now = System.currentTimeMillis();
        long day = 24 * 60 * 60 * 1000L;
        // Chat has two daily entries, one ending a day ago and one ending now. Map has a daily
        // entry ending nine days ago and a yearly entry ending now. The expectation lists chat
        // once and leaves map out, even though map's yearly entry ends now.
        usage(activity, UsageStatsManager.INTERVAL_DAILY, "com.example.chat", now - day - 1000, now - day);
        usage(activity, UsageStatsManager.INTERVAL_DAILY, "com.example.chat", now - 1000, now);
        usage(activity, UsageStatsManager.INTERVAL_DAILY, "com.example.map", now - 10 * day, now - 9 * day);
        usage(activity, UsageStatsManager.INTERVAL_YEARLY, "com.example.map", now - 100 * day, now);
        assertEquals("[{\"app\":\"com.example.chat\"}]", DevicesUtils.getAndroidRunningApps());
    }

    /**
     * Builds a UsageStats by setting its package and time fields directly, then registers it with
     * the shadow UsageStatsManager under the given interval.
     */
    private static void usage(Context context, int interval, String packageName, long from, long to) {
        UsageStats stats = new UsageStats();
        stats.mPackageName = packageName;
        stats.mBeginTimeStamp = from;
        stats.mEndTimeStamp = to;
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(interval, stats);
    }

    @Test
    public void deviceIdWithThePhonePermission() {
        AppActivity activity = AppActivityTest.start();
        // READ_PHONE_STATE is granted before the shadow TelephonyManager is given the id that
        // getDeviceImei must return.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", DevicesUtils.getDeviceImei());
    }

    @Test
    public void localIpAddressAndSdCardPath() throws Exception {
        // The Wi-Fi connection info is set on the shadow WifiManager before the activity starts,
        // and getLocalIpAddress must then return it in dotted form.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        wifi.setInetAddress(InetAddress.getByName("192.168.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        AppActivityTest.start();
        assertEquals("192.168.0.1", GameActivity.getLocalIpAddress());
        // getSDCardPath must return the external storage path while the state is MEDIA_MOUNTED and
        // an empty string once it is MEDIA_UNMOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), GameActivity.getSDCardPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", GameActivity.getSDCardPath());
    }
}
