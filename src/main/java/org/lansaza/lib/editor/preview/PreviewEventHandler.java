/*
 * Contract for passing a preview touch event on and for announcing a preset change.
 */
package org.lansaza.lib.editor.preview;

import org.lansaza.lib.render.TouchEvent;

public interface PreviewEventHandler {

    boolean onTouchAction(TouchEvent event);

    void onPresetChanged();
}
