/*
 * Callbacks the editor preview raises when its size, offset, background or options change or when
 * a refresh is requested.
 */
package org.lansaza.lib.editor.preview;

import androidx.annotation.NonNull;

public interface PreviewViewCallbacks {

    void onPreviewSizeChanged(int width, int height);

    void onPreviewOffsetChanged(int id, int viewId);

    void onPreviewBgChanged(@NonNull String newBg);

    void onOptionToggled(String id, boolean isChecked, String message);

    void onPreviewRefresh();

}
