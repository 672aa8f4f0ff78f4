/*
 * Builds all its controls in code into a single LinearLayout, since a scroll view holds only one
 * child. Controls report user changes to one shared callbacks object when one is set. The host
 * pushes state back through setPreviewBg, setToggle and setCounts, so the same id strings flow
 * both ways.
 */
package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.lansaza.lib.R;
import org.lansaza.lib.options.PreviewBg;

/**
 * The preview's options in one row: the screen shown out of the preset's screens, the background,
 * a refresh, and a toggle for each preview option (lock, zoom, hide others, circle, ambient, still
 * animations, gyro, visualizer). Changes go to the callbacks.
 */
public class PreviewOptionsBar extends HorizontalScrollView {

    @Nullable
    private PreviewViewCallbacks callbacks;
    /**
     * Must start as a real value because the constructor labels the button from it before any host
     * call.
     */
    @NonNull
    private PreviewBg previewBg = PreviewBg.DK_GRAY;
    private final TextView screens;
    private final Button background;
    /**
     * Keyed by option id; insertion order matches the row's left-to-right order.
     */
    private final Map<String, ToggleButton> toggles = new LinkedHashMap<>();

    public PreviewOptionsBar(Context context) {
        this(context, null);
    }

    public PreviewOptionsBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        screens = new TextView(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        screens.setPadding(padding, padding, padding, padding);
        row.addView(screens);

        background = new Button(context);
        background.setOnClickListener(v -> {
            // Steps to the next background
            PreviewBg[] values = PreviewBg.values();
            // Next value by ordinal, wrapping from the last back to the first: with four values,
            // ordinal 3 gives (3+1)%4 = 0.
            setPreviewBg(values[(previewBg.ordinal() + 1) % values.length]);
            if (callbacks != null) {
                // Reports the enum constant's name, not its label.
                callbacks.onPreviewBgChanged(previewBg.name());
            }
        });
        row.addView(background);
        // Labels the button with the starting background.
        setPreviewBg(previewBg);

        Button refresh = new Button(context);
        refresh.setText(R.string.editor_preview_refresh);
        refresh.setOnClickListener(v -> {
            if (callbacks != null) {
                callbacks.onPreviewRefresh();
            }
        });
        row.addView(refresh);

        // Each id here is the string the callbacks receive and setToggle takes.
        addToggle(row, "toggle_lock", R.string.editor_preview_lock);
        addToggle(row, "toggle_zoom", R.string.editor_preview_zoom);
        addToggle(row, "toggle_hide", R.string.editor_preview_hide);
        addToggle(row, "toggle_circle_mask", R.string.editor_preview_circle);
        addToggle(row, "toggle_ambient", R.string.editor_preview_ambient);
        addToggle(row, "toggle_rotate", R.string.editor_preview_still);
        addToggle(row, "toggle_gyro", R.string.editor_preview_gyro);
        addToggle(row, "toggle_visualizer", R.string.editor_preview_visualizer);
    }

    private void addToggle(LinearLayout row, String id, int label) {
        ToggleButton toggle = new ToggleButton(getContext());
        String text = getContext().getString(label);
        toggle.setText(text);
        // The on and off texts both equal the label, so the text never changes with the state.
        toggle.setTextOn(text);
        toggle.setTextOff(text);
        toggle.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> {
            if (callbacks != null) {
                // Fires on every change, by the user or by code, with a message built from the
                // label and an on or off template.
                callbacks.onOptionToggled(id, checked, getContext().getString(
                        checked ? R.string.editor_preview_on : R.string.editor_preview_off, text));
            }
        });
        toggles.put(id, toggle);
        row.addView(toggle);
    }

    /** Sets who hears the changes; null while toggles are set from code. */
    public void setOptionsCallbacks(@Nullable PreviewViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setPreviewBg(@NonNull PreviewBg previewBg) {
        this.previewBg = previewBg;
        background.setText(getContext().getString(R.string.editor_preview_background, previewBg.label(getContext())));
    }

    /** Checks or clears the toggle with the given id; unknown ids are ignored. */
    public void setToggle(String id, boolean checked) {
        ToggleButton toggle = toggles.get(id);
        if (toggle != null) {
            // setChecked fires the toggle's listener when the state changes, so callbacks set at
            // that moment hear it too.
            toggle.setChecked(checked);
        }
    }

    /**
     * Shows the screen shown out of the screens, each counted from one: screensX by screensY
     * screens, the current one at screenX, screenY.
     */
    public void setCounts(int screensX, int screensY, int screenX, int screenY, int pagesX, int pagesY) {
        // Numbers screens row by row: with screensX 3, screensY 2 and the current screen at column
        // 2 of row 2, it shows 2 + (2-1)*3 = 5 of 6.
        screens.setText(getContext().getString(R.string.editor_preview_screen,
                screenX + (screenY - 1) * screensX, screensX * screensY));
    }
}
