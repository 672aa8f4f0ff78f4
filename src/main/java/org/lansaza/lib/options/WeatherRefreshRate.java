/*
 * Refresh intervals in minutes, read from each constant's name after its first letter, e.g. M120
 * gives 120 minutes, or 7,200,000 ms. Each label shows the interval as a relative time from now
 * through PrettyTime.
 */
package org.lansaza.lib.options;

import android.content.Context;

import java.util.Date;

import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.annotation.Experimental;
import org.lansaza.lib.utils.Labeled;
import org.ocpsoft.prettytime.PrettyTime;

public enum WeatherRefreshRate implements Labeled {

    M120,
    M60,
    M30,

    M240,
    M480,

    @Experimental M15;

    private int getIntValue() {
        // The parse needs one letter followed by digits, so renaming a constant can break it.
        return Integer.parseInt(toString().substring(1));
    }

    public int getRefreshInMillis() {
        return getIntValue() * 60000;
    }

    @Override
    public String label(Context ctx) {
        Date date = new Date();
        Date refreshDate = new Date(date.getTime() + getRefreshInMillis());
        try {
            // Any failure while formatting falls back to the constant name, e.g. "M30".
            return new PrettyTime().setReference(date).setLocale(LocaleSettings.Companion.get(ctx).getLocale()).format(refreshDate);
        } catch (Exception ignored) {
            // Fall back to the raw name
        }
        return toString();
    }

}
