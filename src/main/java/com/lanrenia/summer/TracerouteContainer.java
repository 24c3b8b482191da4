package com.lanrenia.summer;

/**
 * One hop of a traceroute: the ttl, the address that answered ("*" for none) and the time it took.
 */
public class TracerouteContainer {
    private final int ttl;
    private final String ip;
    private final float ms;
    /**
     * True only when the host itself replied with a time.
     */
    private final boolean isSuccessful;

    public TracerouteContainer(int ttl, String ip, float ms, boolean isSuccessful) {
        this.ttl = ttl;
        this.ip = ip;
        this.ms = ms;
        this.isSuccessful = isSuccessful;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    @Override
    public String toString() {
        return ttl + "\t" + ip + "\t" + ms + "ms\n";
    }
}
