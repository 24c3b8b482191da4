/*
 * Drives the static bridge methods that Lua calls (SummerAudio, ShakeSDK, TracerootSDK, AIHelper,
 * AppFlyerHelper) after AppActivityTest.start(). What reached Lua is read from the log under
 * Cocos2dxLuaJavaBridge.TAG, as lines of the form "call <listener> <json>" or "release
 * <listener>". lua() drains the main looper and then clears the log, so each batch of answers is
 * read once. answer() checks the listener and parses the JSON. Media players, storage and the
 * trace log are prepared per case through Robolectric shadows and reflection.
 */
package com.lanrenia.summer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import com.bellemex.foodandroid.AppActivity;
import com.bellemex.foodandroid.AppActivityTest;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.prirebex.summer.food.ShakeSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The static bridge calls as the game's Lua makes them after AppActivity has started; Lua's answers
 * are read from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {

    /**
     * Idles first, so answers posted to the main thread are in the log. Clearing afterwards drops
     * every tag's log, not only the bridge's.
     */
    private static List<String> lua() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = logs(Cocos2dxLuaJavaBridge.TAG);
        ShadowLog.clear();
        return calls;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Fails unless the line is a call to this listener, then parses the rest. For example, `call 5
     * {"code":201}` with listener 5 gives an object whose code is 201.
     */
    private static JsonObject answer(String call, int listener) {
        assertTrue(call, call.startsWith("call " + listener + " "));
        return Json.parse(call.substring(("call " + listener + " ").length())).asObject();
    }

    @Test
    public void voiceRecordsPlaysAndStops() {
        AppActivityTest.start();
        // Drops log lines from the launch, so lua() sees only this test's answers.
        ShadowLog.clear();
        SummerAudio.addScriptListener(5);
        // Codes this test expects: 201 with the file path on start, 200 with the interval on stop,
        // 601 when playback starts, 600 when it ends, and 100 from the availability check.
        SummerAudio.startRecording();
        JsonObject started = answer(lua().get(0), 5);
        assertEquals(201, started.getInt("code", 0));
        String path = started.getString("path", "");
        // The path must end in a voice folder and a numeric file name with the .amr extension.
        assertTrue(path, path.matches(".*/voice/\\d+\\.amr"));

        // Gives the recorded file a 1500 ms duration, so the stop answer's interval reads 1500.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        SummerAudio.stopRecording();
        List<String> stopped = lua();
        assertEquals(200, answer(stopped.get(0), 5).getInt("code", 0));
        assertEquals(1500.0, answer(stopped.get(0), 5).getDouble("interval", 0), 0);
        // Stopping yields two answers in order: 200 with the interval, then 600.
        assertEquals(600, answer(stopped.get(1), 5).getInt("code", 0));

        SummerAudio.playAudioWithFileName(path);
        assertEquals(601, answer(lua().get(0), 5).getInt("code", 0));
        // Advancing the clock by the file's 1500 ms lets the player complete, which answers 600.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(600, answer(lua().get(0), 5).getInt("code", 0));
        SummerAudio.playAudioWithFileName(path);
        // Stopping mid-play answers 600 right after the 601 of the start.
        SummerAudio.stopPlay();
        List<String> playedAndStopped = lua();
        assertEquals(601, answer(playedAndStopped.get(0), 5).getInt("code", 0));
        assertEquals(600, answer(playedAndStopped.get(1), 5).getInt("code", 0));

        SummerAudio.isAudioServicesAvailable();
        assertEquals(100, answer(lua().get(0), 5).getInt("code", 0));
        // After removal, the next bridge call only releases listener 5 and sends no answer.
        SummerAudio.removeScriptListener();
        SummerAudio.isAudioServicesAvailable();
        assertEquals(List.of("release 5"), lua());
    }

    /**
     * Needs listener 5 added already. Fails unless the start answer is 201, then returns its path.
     */
    private static String recordingPath() {
        SummerAudio.startRecording();
        JsonObject started = answer(lua().get(0), 5);
        assertEquals(201, started.getInt("code", 0));
        return started.getString("path", "");
    }

    @Test
    public void voiceRecordsAndPlaysOnAfterAFailure() throws Exception {
        AppActivity activity = AppActivityTest.start();
        // players refuse calls made in the wrong state, as the platform's do
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowLog.clear();
        SummerAudio.addScriptListener(5);
        // The missing file is made to throw FileNotFoundException when opened, while the voice
        // file plays for 1000 ms.
        String missing = new File(activity.getFilesDir(), "missing.amr").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
        String voice = new File(activity.getFilesDir(), "voice.amr").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SummerAudio.playAudioWithFileName(missing);
        // A file that fails to open sends no answer at all, yet the next play still starts with
        // 601.
        assertEquals(List.of(), lua());
        SummerAudio.playAudioWithFileName(voice);
        assertEquals(601, answer(lua().get(0), 5).getInt("code", 0));

        // a recording stopped while a voice plays is measured itself
        String path = recordingPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
        SummerAudio.stopRecording();
        // 2500 is this recording's own duration, not the 1000 ms of the voice that is playing.
        assertEquals(2500.0, answer(lua().get(0), 5).getDouble("interval", 0), 0);

        // a recording that can't be read measures 0, and playback starts after it
        path = recordingPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        SummerAudio.stopRecording();
        // The default of -1 makes the check fail unless the interval key is present and really 0.
        assertEquals(0.0, answer(lua().get(0), 5).getDouble("interval", -1), 0);
        SummerAudio.playAudioWithFileName(voice);
        assertEquals(601, answer(lua().get(0), 5).getInt("code", 0));

        // a recorder stopped before it captured anything throws, and is let go
        Field recorder = SummerAudio.class.getDeclaredField("mRecorder");
        recorder.setAccessible(true);
        recorder.set(SummerAudio.getInstance(), new MediaRecorder(activity) {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed.");
            }
        });
        SummerAudio.stopRecording();
        // The throw does not reach the test; Lua still gets 200.
        assertEquals(200, answer(lua().get(0), 5).getInt("code", 0));

        // without external storage the recording goes to the writable path
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertTrue(recordingPath().startsWith(Cocos2dxHelper.getCocos2dxWritablePath() + "/voice/"));
        // Stops and releases, so no recording or listener carries over, and lua() clears what is
        // left in the log.
        SummerAudio.stopRecording();
        SummerAudio.removeScriptListener();
        lua();
    }

    @Test
    public void shakeEventsReachTheListenerUntilItIsRemoved() {
        AppActivityTest.start();
        ShadowLog.clear();
        ShakeSDK.addScriptListener(6);
        // Adding 7 releases 6, so only one shake listener is held at a time.
        ShakeSDK.addScriptListener(7);
        // State and message reach Lua as the JSON fields state and msg, both strings.
        ShakeSDK.sendEventToNative("shake", "3.5");
        assertEquals(List.of("release 6", "call 7 {\"state\":\"shake\",\"msg\":\"3.5\"}"), lua());
        // Removal releases 7, and the next event reaches no listener.
        ShakeSDK.removeScriptListener();
        ShakeSDK.sendEventToNative("shake", "4");
        assertEquals(List.of("release 7"), lua());
    }

    private static void openTraceLog() throws Exception {
        // TracerootSDK keeps its single instance in the private static gInstance; clearing it
        // makes getInstance build a new one.
        Field instance = TracerootSDK.class.getDeclaredField("gInstance");
        instance.setAccessible(true);
        instance.set(null, null); // the trace log opens in this test's writable folder
        // Builds the instance now, before any hop is written to the log.
        TracerootSDK.getInstance();
    }

    private static String traceroot(String host) throws Exception {
        ShadowLog.clear();
        // The result comes back through listener 9 on the main thread once the background pings
        // end.
        TracerootSDK.addScriptListener(9);
        TracerootSDK.traceroot(host);
        // Polls up to 200 times at 50 ms, about ten seconds, idling the looper each round so the
        // posted result reaches the log.
        for (int i = 0; i < 200; i++) {
            for (String call : lua()) {
                if (call.startsWith("call 9 ")) {
                    return call.substring("call 9 ".length());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no traceroute result");
    }

    @Test
    public void tracerouteToLoopbackLogsTheHopAndAnswersLua() throws Exception {
        AppActivityTest.start();
        openTraceLog();
        String result = traceroot("127.0.0.1");
        // Loopback replies to the first ping, so the trace stops at ttl 1 with one line: the ttl,
        // a tab, the address, a tab, the time with "ms", and a newline.
        assertTrue(result, result.matches("1\t127\\.0\\.0\\.1\t[0-9.]+ms\n"));
        String again = traceroot("127.0.0.1");
        File log = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/log/trace.log");
        // The log holds both runs' hops in order, so each trace appends to the file rather than
        // replacing it.
        assertEquals(result + again, new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void tracerouteToAnUnknownHostEndsWithAnEmptyResult() throws Exception {
        AppActivityTest.start();
        openTraceLog();
        // ping cannot resolve the host, so the first hop is null, the loop ends with no hop, and
        // Lua gets an empty string.
        assertEquals("", traceroot("no-such-host.invalid"));
    }

    @Test
    public void supportOpensTheBotOrTheFaqWithTheUser() {
        AppActivityTest.start();
        ShadowLog.clear();
        // The first update has isShowBotSupport true and opens a bot conversation with the full
        // user.
        AIHelper.updateUserInfo("{\"userId\":\"u1\",\"userName\":\"Ann\",\"serverId\":\"s2\",\"lan\":\"en\","
                + "\"customData\":\"vip\",\"isShowBotSupport\":true}");
        // This update lacks the flag and the name, server and data, so the FAQ opens with those
        // fields empty.
        AIHelper.updateUserInfo("{\"userId\":\"u3\",\"lan\":\"fr\"}");
        // Not JSON, so nothing opens; the log holds only the two lines checked below.
        AIHelper.updateUserInfo("not json");
        assertEquals(List.of(
                "showConversation conversation{intent=BOT_SUPPORT, humanButton=true} "
                        + "user{id=u1, name=Ann, server=s2, data=vip} lang=en",
                "showAllFAQSections faq{moment=ALWAYS, conversation{intent=null, humanButton=true}} "
                        + "user{id=u3, name=, server=, data=} lang=fr"), logs("AIHelpSupport"));
    }

    @Test
    public void attributionLogsTheEventUnlessAValueIsNotAString() {
        AppActivityTest.start();
        ShadowLog.clear();
        AppFlyerHelper.trackEvent("level_up", "[{\"id\":\"level\",\"value\":\"3\"},{\"id\":\"coins\",\"value\":\"50\"}]");
        // Here coins is the number 50 rather than a string, so this event is not logged at all.
        // The first event logs its id/value pairs as a map in order.
        AppFlyerHelper.trackEvent("bonus", "[{\"id\":\"level\",\"value\":\"3\"},{\"id\":\"coins\",\"value\":50}]");
        assertEquals(List.of("logEvent level_up {level=3, coins=50}"), logs("AppsFlyerLib"));
    }
}
