/*
 * Writes the unit setting through LocaleSettings and follows it to three places: the provider's
 * SharedPreferences file, a fresh LocaleSettings made by reflection, and the content observers on
 * the provider's root URI. A second write, back to AUTO, checks the same path again. The last
 * steps use the provider's static getValue, setValue and HELPER to show they share that store.
 * Observer callbacks arrive through the main looper, so every write is followed by idling it.
 */
package org.lansaza.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.options.MeasureUnit;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A setting written through LocaleSettings goes through the app's LocalConfigProvider (declared in
 * the manifest), is stored by it, is read back by a new LocaleSettings, and reaches the observers
 * of the provider's URI: one registered here, and the one each LocaleSettings registers to drop
 * its cached values.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigProviderTest {

    /**
     * The URI the observer should receive for a unit change: the provider root, then /values/,
     * then the key.
     */
    private static final Uri UNIT_URI =
            Uri.parse("content://org.lansaza.wallpaper.provider/values/" + LocaleSettings.UNIT_KEY);

    /** A LocaleSettings of its own, with an empty cache, besides the app's single instance. */
    private static LocaleSettings newLocaleSettings(Context context) throws Exception {
        // Reflection reaches the Context constructor and bypasses getInstance, so each call gives
        // an instance with nothing cached whose answers come from what the provider holds now.
        Constructor<LocaleSettings> constructor = LocaleSettings.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }

    @Test
    public void unitWrittenThroughLocaleSettingsIsStoredReadBackAndObserved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri root = LocalConfigProvider.getContentUri(context);
        // Pins the authority the provider answers on; UNIT_URI above is built on the same string.
        assertEquals("content://org.lansaza.wallpaper.provider", root.toString());

        List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is true, so changes to child URIs such as the per-key values URI
        // also reach this observer on the root.
        context.getContentResolver().registerContentObserver(root, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });

        // Nothing stored: AUTO, and the test locale (en-US) is not metric.
        LocaleSettings settings = LocaleSettings.Companion.getInstance(context);
        // Robolectric's default locale is en_US, and the later isMetric checks rely on it not
        // being metric.
        assertEquals("en_US", settings.getLocale().toString());
        assertFalse(settings.isMetric());

        settings.setString(LocaleSettings.UNIT_KEY, MeasureUnit.METRIC.toString());
        // The observer runs on a main-looper handler, and idling delivers its change before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();

        // The provider stored it in its own preferences.
        assertEquals("METRIC", context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
                .getString(LocaleSettings.UNIT_KEY, null));
        // A new instance reads it back through the provider.
        assertTrue(newLocaleSettings(context).isMetric());
        // The observer saw the changed key's URI, and the single instance's own observer dropped
        // its cached answer.
        assertEquals(1, changes.size());
        // One write gives exactly one change, and it names the key's own URI rather than the root.
        assertEquals(UNIT_URI, changes.get(0));
        // The shared instance asked isMetric before the write and now answers true, which shows
        // its own observer dropped the cached answer.
        assertTrue(settings.isMetric());

        // Back to AUTO: seen the same way.
        settings.setString(LocaleSettings.UNIT_KEY, MeasureUnit.AUTO.toString());
        // Same delivery as above, for the second write.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newLocaleSettings(context).isMetric());
        assertFalse(settings.isMetric());
        // The second write gives the second notification: one change for each setString.
        assertEquals(2, changes.size());

        // The provider's other spellings read and write the same store.
        assertEquals("AUTO", LocalConfigProvider.getValue(context, LocaleSettings.UNIT_KEY, "x"));
        // Setting null removes the key, so the HELPER read below falls back to its default "x".
        LocalConfigProvider.setValue(context, LocaleSettings.UNIT_KEY, null);
        assertEquals("x", LocalConfigProvider.HELPER.getString(context, LocaleSettings.UNIT_KEY, "x"));
        // With the unit key removed, the store's JSON dump is an empty object.
        assertTrue(LocalConfigProvider.HELPER.getConfigJson(context).equals("{}"));
    }
}
