/*
 * Reads remote config through RemoteConfigHelper and RemoteConfig, first with no values and then
 * with one featured value set through FirebaseConfigHolder.setTestValue, which getConfig reads
 * back.
 */
package org.lansaza.lib.remoteconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Remote config: with nothing fetched every key answers its default; featured packs are read from
 * a config value (base64 JSON), free ones first.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void keysAnswerTheirDefaultsAndFeaturedPacksParse() {
        Application app = RuntimeEnvironment.getApplication();
        // The defaults are an empty string, zero and an empty key array, and a featured key with
        // no value gives an empty item array.
        assertEquals("", RemoteConfigHelper.getRawString(RemoteConfigHelper.HERE_MAPS_KEY));
        assertEquals(0, RemoteConfigHelper.getMinRelease("klwp"));
        assertArrayEquals(new String[0], RemoteConfigHelper.getKeyList(RemoteConfigHelper.GOOGLE_MAPS_KEY_MAIN));
        assertEquals(0, RemoteConfig.getConfig("featured_none").getItems().length);

        // The paid entry comes first in this JSON, so finding "Free" at index 0 below shows the
        // items are reordered and not kept in input order.
        String json = "{\"entries\":[{\"pkg\":\"org.test.paid\",\"pro\":1,\"title\":\"Paid\"},"
                + "{\"pkg\":\"org.test.free\",\"title\":\"Free\",\"valid\":1}]}";
        // NO_WRAP keeps the encoded value on one line, with no line terminators inside it.
        FirebaseConfigHolder.setTestValue("featured_test",
                Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        RemoteConfig.FeaturedItem[] items = RemoteConfig.getConfig("featured_test").getItems();
        assertEquals(2, items.length);
        assertEquals("Free", items[0].getTitle());
        assertTrue(items[0].isValid());
        assertTrue(items[1].isPro());
        assertTrue(RemoteConfig.isProPack(app, "org.test.paid"));
        // The free pack reads as unavailable while the paid one reads as available, and these two
        // asserts pin that pairing.
        assertFalse(RemoteConfig.isPackageAvailable(app, "org.test.free"));
        assertTrue(RemoteConfig.isPackageAvailable(app, "org.test.paid"));
    }
}
