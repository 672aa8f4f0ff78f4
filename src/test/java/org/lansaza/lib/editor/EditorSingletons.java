/*
 * Resets static singletons by reflection so that one test's editor state never reaches the next:
 * drop disposes the preset manager, then nulls the private instance field of it, EditorInstance
 * and ContentLoader. close tears the editor activity down, drains the main looper, drops twice and
 * empties the editor's restore folder.
 */
package org.lansaza.lib.editor;

import java.lang.reflect.Field;

import org.apache.commons.io.FileUtils;
import org.lansaza.lib.ContentLoader;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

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
        // Disposed while it can still be reached, before its reference is cleared.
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

    /**
     * Closes the editor that controller started, if any (its pages stop following updates) and,
     * once its last work is done, drops its singletons and the restore points kept on leaving, so
     * that no other test meets them.
     */
    public static void close(ActivityController<?> controller) throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Each round idles the main looper forty times at 25 ms, about one second, then drops; the
        // second round drops whatever work late in the first round made again.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            drop();
        }
        // Empties the restore folder but keeps the folder itself.
        FileUtils.cleanDirectory(RuntimeEnvironment.getApplication().getDir("editor", 0));
    }
}
