package com.lanrenia.summer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traceroute through ping: one ping a hop with a growing ttl, the answering address of each hop
 * appended to the trace log, the text of all hops handed to Lua at the end.
 */
public class TracerouteWithPing {
    private static final String TAG = "TracerouteWithPing";
    // "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms" or "From 10.0.0.1 icmp_seq=1 Time to live exceeded"
    private static final Pattern FROM = Pattern.compile("[Ff]rom ([^\\s:]+)");
    /**
     * Only an echo reply carries a time, so a found time marks the host as reached.
     */
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+)");

    private final Context context;

    public TracerouteWithPing(Context context) {
        this.context = context;
    }

    public void executeTraceroute(final String host, final int maxTtl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder result = new StringBuilder();
                // Stops at the first hop that can't be pinged (null) or that reaches the host. The
                // result can therefore be empty, as for an unknown host.
                for (int ttl = 1; ttl <= maxTtl; ttl++) {
                    TracerouteContainer hop = ping(host, ttl);
                    if (hop == null) {
                        break;
                    }
                    TracerootSDK.getInstance().WriteToFile(hop);
                    result.append(hop);
                    if (hop.isSuccessful()) {
                        break;
                    }
                }
                // The pings run on this background thread because each can block for up to two
                // seconds. Lua is called back on the main thread.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TracerootSDK.CallbackLua(result.toString());
                    }
                });
            }
        }).start();
    }

    /**
     * Null when ping can't run or can't reach the host at all (an unknown host, say).
     */
    private TracerouteContainer ping(String host, int ttl) {
        try {
            long start = System.nanoTime();
            // One packet with the given ttl, waiting at most 2 seconds. Errors are merged into the
            // output, so draining one stream is enough.
            Process process = new ProcessBuilder("ping", "-c", "1", "-t", String.valueOf(ttl), "-W", "2", host)
                    .redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String ip = "*";
            String time = null;
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher from = FROM.matcher(line);
                // Only the first line naming an address counts. Later lines are read just to drain
                // the output so the process can end.
                if ("*".equals(ip) && from.find()) {
                    ip = from.group(1);
                    Matcher reply = TIME.matcher(line);
                    time = reply.find() ? reply.group(1) : null;
                }
            }
            reader.close();
            // ping exits 0 on a reply, 1 on none (a hop that answered with "time to live exceeded",
            // or nothing in time) and 2 when it could not ping at all.
            if (process.waitFor() > 1) {
                return null;
            }
            // With no reply time, the hop's time is how long the whole ping took, process start
            // included.
            float ms = time != null ? Float.parseFloat(time) : (System.nanoTime() - start) / 1e6f;
            return new TracerouteContainer(ttl, ip, ms, time != null);
        } catch (Exception e) {
            Log.e(TAG, "ping failed", e);
            return null;
        }
    }
}
