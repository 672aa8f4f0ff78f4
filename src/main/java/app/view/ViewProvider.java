/*
 * Supplies an Android View on request; the Nullable mark allows null.
 */
package app.view;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public interface ViewProvider {
    @Nullable
    View getView();
}
