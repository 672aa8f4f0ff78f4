/*
 * Row for a time zone ID, where an empty value means the default zone. A click opens a
 * single-choice list of every Joda-Time zone ID. It preselects the stored zone, or else the zone
 * of the current location. Picking an item stores its ID, and the neutral button stores an empty
 * string to go back to the default. The row itself serves as both dialog callbacks.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.StackingBehavior;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.AppResources;

@SuppressLint("ViewConstructor")
public final class TimeZonePreference
        extends BasePreference<TimeZonePreference>
        implements MaterialDialog.ListCallbackSingleChoice,
        MaterialDialog.SingleButtonCallback {

    private TextView valueView;

    public TimeZonePreference(@NonNull BasePrefFragment fragment, @NonNull String preferenceKey) {
        super(fragment, preferenceKey);
        valueView = findViewById(AppResources.IdRes.value);
    }

    @Override
    public boolean isValueEditable() {
        return true;
    }

    @Override
    public boolean isValueClickable() {
        return false;
    }

    /** Neutral button: reset to the default time zone */
    @Override
    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
        // The empty string is the stored form of the default, and getDisplayValue turns it into
        // the localized default label.
        setValue("");
    }

    @Override
    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        // charSequence is the zone ID text of the tapped item, stored as is.
        setValue(charSequence);
        return true;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        if (StringUtils.isEmpty(value)) {
            return getContext().getString(AppResources.StringRes.option_timezone_default);
        } else {
            return value;
        }
    }

    @Override
    protected String getFormulaTip() {
        return getContext().getString(AppResources.StringRes.editor_text_formula_return_tz);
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
        // Copied into a list so indexOf can give a position. For example, a stored "Europe/Paris"
        // preselects its own index in this list.
        List<String> timeZones = new ArrayList<>(DateTimeZone.getAvailableIDs());
        int indexOf = -1;
        // An empty value, or one not in the list, falls back to the location's zone; if that is
        // missing too, indexOf stays -1 and nothing is preselected.
        if (!StringUtils.isEmpty(getStringValue())) {
            indexOf = timeZones.indexOf(getStringValue());
        }
        if (indexOf < 0) {
            indexOf = timeZones.indexOf(getKContext().getLocation().getTimeZone().getID());
        }
        new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .itemsCallbackSingleChoice(indexOf, this)
                .items(timeZones)
                .negativeText(android.R.string.cancel)
                .neutralText(AppResources.StringRes.option_timezone_default)
                .onNeutral(this)
                .stackingBehavior(StackingBehavior.ALWAYS)
                .show();
    }
}
