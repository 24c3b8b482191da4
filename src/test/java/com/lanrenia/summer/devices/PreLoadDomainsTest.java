package com.lanrenia.summer.devices;

import static org.junit.Assert.assertEquals;

import com.lanrenia.summer.platform.GameManager;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreLoadDomainsTest {

    @Test
    public void resolvesThroughTheConfiguredServersAndLeavesUnknownDomainsOut() throws Exception {
        GameManager.setConfigs(new JSONObject("{\"dnsServer\":\"127.0.0.1\",\"dnspodServer\":\"127.0.0.1\"}"));
        try (LoopbackDns dns = new LoopbackDns(Map.of("game.test", "127.0.0.2", "cdn.test", "127.0.0.3"))) {
            // The cname flag on cdn.test leaves its result the same shape here: one A record,
            // listed under the domain's own name.
            assertEquals("{\"game.test\":[\"127.0.0.2\"],\"cdn.test\":[\"127.0.0.3\"]}", DevicesUtils.preLoadDomains(
                    "{\"appId\":\"1\",\"appKey\":\"abcdefgh\",\"domains\":[{\"domain\":\"game.test\"},"
                            + "{\"domain\":\"cdn.test\",\"cname\":true},{\"domain\":\"unknown.test\"}]}"));
        }
        assertEquals("", DevicesUtils.preLoadDomains("{\"domains\":"));
    }
}
