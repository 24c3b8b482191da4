/*
 * Drives three download helpers against a RangeServer: DownLoadHelper fetches one file,
 * DLGroupHelper a group, and DLHelper a batch whose files are checked by hash and then moved into
 * place. Each callback is recorded as text in a Recorder, and waitFor polls until an expected
 * event or state appears. setUp starts a fresh server and activity, registers free disk space and
 * grants the network and storage permissions; tearDown closes the server. The helpers are
 * singletons reached through Companion.getInstance(), so state such as the group folder carries
 * over between tests until forgetFolder clears it.
 */
package com.sysaro.msdk.thirdSdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bellemex.foodandroid.AppActivity;
import com.bellemex.foodandroid.AppActivityTest;
import com.sysaro.msdk.callback.DownLoadCallBack;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.inf.IEntity;
import com.sysaro.msdk.entity.DownLoadError;
import com.sysaro.msdk.entity.DownloadInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import net.jpountz.xxhash.XXHashFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The msdk download helpers on the real Aria library, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private RangeServer server;
    private AppActivity activity;
    private final Recorder recorder = new Recorder();

    /**
     * Only check, complete, fail and percent events leave a trace. Tests match exact texts such as
     * "percent 100", "check 100.0" or "fail FINAL_ERROR", so these formats must not change.
     */
    static class Recorder implements DownLoadCallBack {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Written by onPercent and read by startGroup's poll; volatile makes each write visible to
         * the polling thread.
         */
        volatile int percent;

        @Override
        public void onCheckPercent(float percent) {
            events.add("check " + percent);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onFail(DownLoadError type) {
            events.add("fail " + type);
        }

        @Override
        public void onConvertProgress(String currentSize, String downLoadSpeed, String remainingTime) {
        }

        @Override
        public void onProgress(long readSize, long currentSize, long remainingTime) {
        }

        @Override
        public void onPercent(int percent) {
            events.add("percent " + percent);
            this.percent = percent;
        }

        @Override
        public void onLastMd5Check() {
        }

        @Override
        public void onLastMargeFile() {
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new RangeServer();
        activity = AppActivityTest.start();
        // The path, block count, free blocks and available blocks are all given as 1 << 20 so that
        // the disk-space check passes; the disk-space test registers a smaller figure for "/".
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * The same size and seed always give the same bytes, so a test can rebuild expected content
     * later, as the group test does with seeds 0 and 1.
     */
    static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    /**
     * Runs up to 600 rounds, each advancing the main looper by 50 ms and then sleeping 20 ms of
     * real time. That is at least 12 s of wall time and 30 s of looper time, so callbacks posted
     * to the main thread run while the worker threads progress.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void downLoadHelperFetchesOneFile() throws Exception {
        byte[] body = bytes(300 * 1024, 1);
        server.files.put("/one.bin", body);
        File save = new File(activity.getCacheDir(), "one.bin");
        // The file is read only after "complete" has arrived, and "percent 100" must have been
        // reported on the way.
        DownLoadHelper.Companion.getInstance().startDownload(activity, 1, server.url("/one.bin"), save, recorder);
        waitFor(() -> recorder.events.contains("complete"));
        assertArrayEquals(body, Files.readAllBytes(save.toPath()));
        assertTrue(recorder.events.toString(), recorder.events.contains("percent 100"));
    }

    @Test
    public void downLoadHelperTellsOfAFailedDownload() throws Exception {
        // The server holds no /gone.bin, so it answers 404 and the helper must end with
        // FINAL_ERROR.
        DownLoadHelper.Companion.getInstance().startDownload(activity, 1, server.url("/gone.bin"),
                new File(activity.getCacheDir(), "gone.bin"), recorder);
        waitFor(() -> recorder.events.contains("fail FINAL_ERROR"));
    }

    /**
     * Each path gets 200 KB of bytes seeded by its index, and the declared size matches the body.
     * Each temp file sits in the download folder of the external cache under the path's file name.
     */
    private List<DownloadInfo> group(String... paths) {
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        for (int i = 0; i < paths.length; i++) {
            server.files.put(paths[i], bytes(200 * 1024, i));
            DownloadInfo info = new DownloadInfo(server.url(paths[i]), null, null, 200 * 1024, 0);
            info.setTempFile(new File(activity.getExternalCacheDir(), "download/" + new File(paths[i]).getName()));
            infos.add(info);
        }
        return infos;
    }

    /**
     * Setting the shadow's active network does not notify anyone, so a CONNECTIVITY_ACTION
     * broadcast follows for any receiver the helper registered.
     */
    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The helper picks its folder on its first download and keeps it: forget it, as a new process
     * would, so that this test's folder is used.
     */
    private static void forgetFolder(Object helper) throws Exception {
        Field folder = helper.getClass().getDeclaredField("parentPathFile");
        folder.setAccessible(true);
        folder.set(helper, null);
    }

    private List<String> startGroup(String... paths) throws Exception {
        // Clearing the folder first makes the helper pick it again from this test's activity.
        forgetFolder(DLGroupHelper.Companion.getInstance());
        List<DownloadInfo> infos = group(paths);
        DLGroupHelper.Companion.getInstance().startDownload(activity, 2, infos, recorder);
        // Waiting for a first percent ensures the group is running before a caller stops it or
        // drops the network. The returned URLs are the list that groupState passes to
        // getGroupEntity.
        waitFor(() -> recorder.percent > 0);
        return List.of(infos.get(0).getUrl(), infos.get(1).getUrl());
    }

    private int groupState(List<String> urls) {
        return Aria.download(this).getGroupEntity(urls).getState();
    }

    @Test
    public void dlGroupHelperFetchesTwoFilesIntoTheDownloadFolder() throws Exception {
        // The second path contains /late/, so the server answers it 300 ms later.
        List<String> urls = startGroup("/group/a.bin", "/group/late/b.bin");
        waitFor(() -> recorder.events.contains("complete"));
        for (int i = 0; i < 2; i++) {
            // "ab".charAt(i) names the files a.bin and b.bin, whose contents were built with seeds
            // 0 and 1, matching their indexes in group().
            File file = new File(activity.getExternalCacheDir(), "download/" + "ab".charAt(i) + ".bin");
            assertArrayEquals(bytes(200 * 1024, i), Files.readAllBytes(file.toPath()));
        }
        // the finished group's record goes, and then there is nothing left to stop
        waitFor(() -> Aria.download(this).getGroupEntity(urls) == null);
        DLGroupHelper.Companion.getInstance().stopDownloadTask(activity);
    }

    @Test
    public void dlGroupHelperTellsOfAFailedGroup() throws Exception {
        forgetFolder(DLGroupHelper.Companion.getInstance());
        List<DownloadInfo> infos = group("/group/g.bin");
        // The body is removed after the info was built, so the server answers 404 and the group
        // must end with FINAL_ERROR.
        server.files.remove("/group/g.bin");
        DLGroupHelper.Companion.getInstance().startDownload(activity, 2, infos, recorder);
        waitFor(() -> recorder.events.contains("fail FINAL_ERROR"));
    }

    @Test
    public void dlGroupHelperStopDownloadTaskStopsTheGroupMidWay() throws Exception {
        List<String> urls = startGroup("/slow/c.bin", "/slow/late/d.bin");
        DLGroupHelper.Companion.getInstance().stopDownloadTask(activity);
        // /slow/ paths stream 4096-byte pieces 100 ms apart, so 200 KB needs about 50 pieces and 5
        // s and cannot finish before the stop. The 500 ms pause then checks that the state stays
        // stopped and no "complete" arrives.
        waitFor(() -> groupState(urls) == IEntity.STATE_STOP);
        Thread.sleep(500);
        assertEquals(IEntity.STATE_STOP, groupState(urls));
        assertFalse(recorder.events.contains("complete"));
    }

    @Test
    public void dlGroupHelperStopsTheGroupWhenTheNetworkGoes() throws Exception {
        List<String> urls = startGroup("/slow/e.bin", "/slow/late/f.bin");
        // A null active network plus the broadcast models lost connectivity, and the group must
        // reach STATE_STOP with no stop call.
        network(null);
        waitFor(() -> groupState(urls) == IEntity.STATE_STOP);
    }

    /**
     * The save path is the files folder plus "game" plus the server path, so /batch/x.bin is saved
     * to files/game/batch/x.bin. Either md5 or xxhash64 may be null, which leaves that file
     * checked only by the other.
     */
    private DownloadInfo batchFile(String path, byte[] body, String md5, String xxhash64) throws Exception {
        server.files.put(path, body);
        String saveFile = new File(activity.getFilesDir(), "game" + path).getPath();
        return new DownloadInfo(server.url(path), saveFile, md5, body.length, xxhash64, 0);
    }

    /**
     * Left-pads the hex to 32 digits so that a digest starting with zero bytes keeps its leading
     * zeros.
     */
    private static String md5(byte[] body) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
    }

    @Test
    public void dlHelperChecksEachFileAndMovesItIntoPlace() throws Exception {
        byte[] hashed = bytes(150 * 1024, 3);
        byte[] summed = bytes(120 * 1024, 4);
        // The expected xxHash64 uses seed 0 and is written as 16 zero-padded hex digits.
        String xxhash64 = String.format("%016x", XXHashFactory.fastestInstance().hash64().hash(hashed, 0, hashed.length, 0));
        List<DownloadInfo> infos = List.of(batchFile("/batch/x.bin", hashed, null, xxhash64),
                batchFile("/batch/m.bin", summed, md5(summed), null));
        DLHelper.Companion.getInstance().startDownload(activity, infos, recorder);
        waitFor(() -> recorder.events.contains("complete"));
        assertArrayEquals(hashed, Files.readAllBytes(new File(infos.get(0).getSaveFileStr()).toPath()));
        assertArrayEquals(summed, Files.readAllBytes(new File(infos.get(1).getSaveFileStr()).toPath()));
        // Once both files are in place, no batch/Temp folder may remain under files/game, and the
        // check phase must have reported 100.0.
        assertFalse(new File(activity.getFilesDir(), "game/batch/Temp").exists());
        assertTrue(recorder.events.contains("check 100.0"));
        assertFalse(recorder.events.toString(), recorder.events.stream().anyMatch(event -> event.startsWith("fail")));
    }

    @Test
    public void dlHelperFailsWhenAFileCannotBeMovedIntoPlace() throws Exception {
        byte[] placed = bytes(50 * 1024, 7);
        byte[] stuck = bytes(60 * 1024, 8);
        File blocked = new File(activity.getFilesDir(), "blocked");
        Files.write(blocked.toPath(), new byte[1]); // a file where the second one's folder would go
        List<DownloadInfo> infos = List.of(batchFile("/batch/p.bin", placed, md5(placed), null),
                batchFile("/batch/q.bin", stuck, md5(stuck), null));
        // Placing q.bin's save path under the regular file makes its move into place fail, which
        // must surface as FILE_MERGE_ERROR with no "complete".
        infos.get(1).setSaveFileStr(new File(blocked, "q.bin").getPath());
        DLHelper.Companion.getInstance().startDownload(activity, infos, recorder);
        waitFor(() -> recorder.events.contains("fail FILE_MERGE_ERROR"));
        assertFalse(recorder.events.contains("complete"));
    }

    @Test
    public void dlHelperFetchesAFileWhoseHashDoesNotMatchAgainUntilItGivesUp() throws Exception {
        byte[] body = bytes(100 * 1024, 5);
        DLHelper.Companion.getInstance().startDownload(activity,
                List.of(batchFile("/batch/bad.bin", body, md5(new byte[1]), null)), recorder);
        waitFor(() -> recorder.events.contains("fail FINAL_ERROR"));
        assertEquals(5, recorder.events.stream().filter(event -> event.equals("fail FILE_CHECK_ERROR")).count());
        assertFalse(recorder.events.contains("complete"));
    }

    @Test
    public void dlHelperFetchesNothingWithoutTheDiskSpace() throws Exception {
        // Only a single available block is registered for "/", which is far below 100 KB. The
        // helper must fail before it sends any request for the file.
        ShadowStatFs.registerStats("/", 100, 1, 1);
        DLHelper.Companion.getInstance().startDownload(activity,
                List.of(batchFile("/batch/big.bin", bytes(100 * 1024, 6), md5(new byte[1]), null)), recorder);
        // Two seconds of looper time let posted callbacks run; the event list must then hold
        // exactly the one disk-space failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("fail INSUFFICIENT_DISK_SPACE_ERROR"), recorder.events);
        assertEquals(0, server.requests("/batch/big.bin"));
    }
}
