/*
 * Row for one touch event of a list. Its text is the event's action label, and for SWITCH_GLOBAL,
 * KUSTOM_ACTION and MUSIC it also shows the target after " => ". The caller sets the event, which
 * refreshes the row, and the index that the touch event editor receives on click.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.editor.TouchEventEditorFragment;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.render.TouchEvent;

@SuppressLint("ViewConstructor")
public final class TouchEventPreference
        extends BasePreference<TouchEventPreference>
        implements View.OnClickListener {

    /**
     * Argument key for the index; onValueAction writes the same string literally.
     */
    public static final String EVENT_INDEX_ARG = "org.lansaza.args.editor.EVENT_INDEX";

    private TouchEvent touchEvent;
    private TextView valueView;
    /**
     * Stays 0 until setEventIndex is called, and changing it does not refresh the row.
     */
    private int eventIndex;

    public TouchEventPreference(@NonNull BasePrefFragment fragment,
                                @NonNull String preferenceKey) {
        super(fragment, preferenceKey);
        valueView = findViewById(AppResources.IdRes.value);
    }

    @Override
    public boolean isValueEditable() {
        return false;
    }

    @Override
    public boolean isValueClickable() {
        return false;
    }

    public TouchEventPreference setEventIndex(int index) {
        this.eventIndex = index;
        return this;
    }

    public TouchEventPreference setTouchEvent(TouchEvent touchEvent) {
        this.touchEvent = touchEvent;
        invalidate();
        return this;

    }

    @Override
    protected CharSequence getDisplayValue() {
        // The action is read with no null check, so touchEvent has to be set before the row's text
        // is built.
        String display = touchEvent.getAction().label(getContext());
        if (touchEvent.getAction() == TouchAction.SWITCH_GLOBAL) {
            // For example, SWITCH_GLOBAL with switch key "mode" shows the action label followed by
            // " => mode".
            display += " => " + touchEvent.getSwitchKey();
        } else if (touchEvent.getAction() == TouchAction.KUSTOM_ACTION) {
            display += " => " + touchEvent.getKustomAction().label(getContext());
        } else if (touchEvent.getAction() == TouchAction.MUSIC) {
            display += " => " + touchEvent.getMusicAction().label(getContext());
        }
        return display;
    }

    @Override
    public void invalidate() {
        if (valueView!=null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        // This opens the editor with open(), where the other rows use create().show().
        createEditorBuilder(TouchEventEditorFragment.class)
                .putInt("org.lansaza.args.editor.EVENT_INDEX", eventIndex)
                .open();
    }
}
