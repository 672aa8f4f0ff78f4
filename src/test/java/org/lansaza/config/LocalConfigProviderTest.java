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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A setting written through one settings class goes through the app's LocalConfigProvider (the
 * provider declared in the manifest), is stored by it, is read back by a new instance of the
 * class, and reaches an observer registered on the provider's URI.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigProviderTest {

    private static LockSettings newLockSettings(Context context) throws Exception {
        Constructor<LockSettings> constructor = LockSettings.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return constructor.newInstance(context);
    }

    @Test
    public void settingIsStoredReadBackAndObserved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri root = LocalConfigProvider.getContentUri(context);
        assertEquals("content://org.lansaza.wallpaper.provider", root.toString());

        List<Uri> changes = new ArrayList<>();
        context.getContentResolver().registerContentObserver(root, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });

        LockSettings writer = LockSettings.Companion.getInstance(context);
        assertFalse(writer.getLockEnabled());
        writer.setLockEnabled(true);
        shadowOf(Looper.getMainLooper()).idle();

        // The provider stored it in its own preferences.
        assertEquals("true", context.getSharedPreferences("local_config", Context.MODE_PRIVATE)
                .getString("settings_lock_enabled", null));
        // A new instance, with an empty cache, reads it back through the provider.
        LockSettings reader = newLockSettings(context);
        assertTrue(reader.getLockEnabled());
        assertTrue(writer.getLockEnabled());
        // The observer saw the changed key's URI.
        assertTrue(changes.toString(), changes.contains(
                Uri.parse("content://org.lansaza.wallpaper.provider/values/settings_lock_enabled")));

        // Turning it off writes "" and is seen the same way.
        changes.clear();
        writer.setLockEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newLockSettings(context).getLockEnabled());
        assertEquals(1, changes.size());

        // The helper's other spellings read the same store.
        assertEquals("", LocalConfigProvider.getValue(context, "settings_lock_enabled", "x"));
        LocalConfigProvider.setValue(context, "settings_lock_enabled", null);
        assertEquals("x", LocalConfigProvider.HELPER.getString(context, "settings_lock_enabled", "x"));
    }
}
