/*
 * Writes a known preset JSON into the local config store for wallpaper space 0. It then drives a
 * PresetManager with enqueued load and save requests. Requests are handled asynchronously, so each
 * enqueue is followed by awaitState before the manager or the store is read. The first test loads
 * the preset, edits the text module's expression and saves it. The stored JSON must then hold both
 * the new text and the old title. The second test saves with nothing loaded, and the stored string
 * must stay exactly as written.
 */
package org.lansaza.lib.presetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.presetmanager.state.PresetManagerStateType;
import org.lansaza.lib.render.RenderModule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import requests.PresetLoadRequest;
import requests.PresetSaveRequest;

/**
 * The preset stored for a space is loaded through the app's config provider, changed, and saved
 * back to the same place.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetManagerTest {

    private static final String PRESET = "{\"preset_info\":{\"title\":\"Clock\"},\"preset_root\":{"
            + "\"internal_type\":\"RootLayerModule\",\"viewgroup_items\":[{\"internal_type\":\"TextModule\","
            + "\"text_expression\":\"hello\"}]}}";

    @Test
    public void loadsTheSpacePresetAndSavesItBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpaceId space = storePreset(context);
        PresetManager manager = PresetManager.getInstance(context,
                new PresetManager.Companion.PresetManagerTag("test", false));

        manager.enqueue(new PresetLoadRequest(space));
        // PRESET_CHANGED means the load is done, so getPreset is read only after it.
        awaitState(manager, PresetManagerStateType.PRESET_CHANGED);
        assertEquals("Clock", manager.getPreset().getPresetInfo().getTitle());
        // Module 0 of the root is the only TextModule in PRESET.
        RenderModule text = manager.getPreset().getRootModule().getModules()[0];
        assertEquals("hello", text.getString("text_expression"));

        // setValue changes only the preset held in memory. The file changes only with the save
        // request that follows.
        text.setValue("text_expression", "bye");
        manager.enqueue(new PresetSaveRequest(space));
        awaitState(manager, PresetManagerStateType.READY);
        String saved = storedPreset(context, space);
        // The saved JSON is the assertion message, so a failure shows what was stored.
        assertTrue(saved, saved.contains("\"bye\"") && saved.contains("\"Clock\""));
    }

    @Test
    public void aSaveWithNoPresetLoadedKeepsTheStoredOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpaceId space = storePreset(context);
        PresetManager manager = PresetManager.getInstance(context,
                new PresetManager.Companion.PresetManagerTag("unloaded", false));
        manager.enqueue(new PresetSaveRequest(space));
        awaitState(manager, PresetManagerStateType.READY);
        // The strings are compared exactly, so even reformatting the same preset would fail.
        assertEquals(PRESET, storedPreset(context, space));
    }

    /** Writes PRESET as the first wallpaper space's config, and returns that space. */
    private static SpaceId storePreset(Context context) throws Exception {
        SpaceId space = new SpaceId(PresetVariant.getWallpaperVariant(), 0);
        try (OutputStream out = LocalConfigProvider.HELPER
                .openOutputStream(context, "config", space.getDisplayName())) {
            out.write(PRESET.getBytes(StandardCharsets.UTF_8));
        }
        return space;
    }

    /** The config stored for the space. */
    private static String storedPreset(Context context, SpaceId space) throws Exception {
        try (InputStream in = LocalConfigProvider.HELPER
                .openInputStream(context, "config", space.getDisplayName())) {
            // The whole stream is read as UTF-8, the same charset storePreset writes.
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static void awaitState(PresetManager manager, PresetManagerStateType type) throws InterruptedException {
        // The state is checked up to 200 times, 50 ms apart, which is about ten seconds. The loop
        // ends as soon as the type matches.
        for (int i = 0; i < 200 && manager.getState().getValue().getType() != type; i++) {
            Thread.sleep(50);
        }
        // After a timeout, the state's message becomes the failure text, and the last type seen is
        // compared with the one expected.
        assertEquals(manager.getState().getValue().getMessage(), type, manager.getState().getValue().getType());
    }
}
