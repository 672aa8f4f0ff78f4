package org.lansaza.lib.render;

import androidx.annotation.NonNull;

/**
 * Adapters are used during Touch events processing. They allow a view to override the basic
 * actions in Kustom.
 */
public interface TouchAdapter {

    /**
     * Should return true if the parent should handle the touch event
     *
     * @param touchEvent the touch event configuration
     * @return true if the parent should handle the touch event
     */
    boolean shouldHandle(@NonNull TouchEvent touchEvent);

    /**
     * Should return true if the adapter consumes the event, so the touch action is skipped
     *
     * @param touchEvent the touch event configuration
     * @return true if the touch action should be skipped
     */
    boolean consumesTouch(@NonNull TouchEvent touchEvent);
}
