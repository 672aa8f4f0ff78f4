/*
 * Edits a preference whose value is an intent; the intent is shown by its label and changed
 * through one of three picker dialogs. If a touch event is attached, the display label comes from
 * that event. Otherwise the stored string is parsed as an intent URI and its label extra is shown.
 * Choosing the value opens the picker selected by pickerType. For a touch event, the picker is
 * also given the event's index, a fixed "intent" key and the module id.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.widget.TextView;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.EditorBuilder;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.editor.dialogs.ActivityPickerExpandableFragment;
import org.lansaza.lib.editor.dialogs.ActivityPickerFragment;
import org.lansaza.lib.editor.dialogs.ShortcutPickerFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.render.TouchEvent;

@SuppressLint("ViewConstructor")
public final class IntentPreference extends BasePreference<IntentPreference> {

    public static final int TYPE_ACTIVITY_EXPANDABLE = 1;
    public static final int TYPE_SHORTCUT = 2;
    public static final int TYPE_ACTIVITY = 0;
    private TextView valueView;
    /**
     * Defaults to the plain activity picker; getPickerFragmentClass maps each type to its
     * fragment.
     */
    private int pickerType = TYPE_ACTIVITY;
    private TouchEvent touchEvent = null;

    public IntentPreference(BasePrefFragment parent, String preferenceName) {
        super(parent, preferenceName);
        valueView = (TextView) findViewById(AppResources.IdRes.value);
    }

    private Class<? extends ModuleEditorFragment> getPickerFragmentClass() {
        switch (pickerType) {
            case TYPE_ACTIVITY:
                return ActivityPickerFragment.class;
            case TYPE_ACTIVITY_EXPANDABLE:
                return ActivityPickerExpandableFragment.class;
            case TYPE_SHORTCUT:
                return ShortcutPickerFragment.class;
        }
        // Any value other than the three constants falls back to the expandable activity picker.
        return ActivityPickerExpandableFragment.class;
    }

    public IntentPreference setPickerType(int pickerType) {
        this.pickerType = pickerType;
        return this;
    }

    public IntentPreference setTouchEvent(TouchEvent event) {
        this.touchEvent = event;
        // Attaching an event redraws the label at once, since the display value then comes from
        // the event instead of the stored string.
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        try {
            Intent intent;
            if (touchEvent != null) {
                try {
                    intent = touchEvent.toIntent();
                } catch (Exception e) {
                    intent = new Intent();
                }
            } else {
                intent = Intent.parseUri(getStringValue(), Intent.URI_INTENT_SCHEME);
            }
            return intent.getStringExtra("org.lansaza.intent.label");
        } catch (Exception e) {
            return "None";
        }
    }

    @Override
    public void invalidate() {
        // The label text is refreshed before the base invalidate, so the view redraws with the
        // current value.
        valueView.setText(getDisplayValue());

        super.invalidate();
    }

    @Override
    protected void onValueAction(int itemId) {
        EditorBuilder b = createEditorBuilder(getPickerFragmentClass());
        if (touchEvent != null) {
            b.putInt("org.lansaza.args.editor.EVENT_INDEX", touchEvent.getIndex());
            b.putString("org.lansaza.args.editor.PREF_KEY", "intent");
            b.setModuleId(touchEvent.getModule().getId());
        }
        b.create().show();
    }
}
