package org.lansaza.lib.editor;

import java.lang.reflect.Field;

import org.lansaza.lib.ContentLoader;

/**
 * The editor's session, its preset manager and the content loader are singletons that keep the
 * application of the test that made them: a test that opens the editor, or a screen that looks up
 * the editor's modules, drops them first, so that it neither reads nor writes another test's
 * preset and files.
 */
public final class EditorSingletons {

    private EditorSingletons() {
    }

    public static void drop() throws Exception {
        Field manager = EditorPresetManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        if (manager.get(null) != null) {
            ((EditorPresetManager) manager.get(null)).dispose();
        }
        manager.set(null, null);
        for (Class<?> type : new Class<?>[] {EditorInstance.class, ContentLoader.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
