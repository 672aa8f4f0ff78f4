package org.lansaza.lib.astro.model;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

/**
 * The signs of the tropical zodiac, in calendar order from the spring equinox.
 */
public enum ZodiacSign implements Labeled {
    ARIES, TAURUS, GEMINI, CANCER, LEO, VIRGO, LIBRA, SCORPIO, SAGITTARIUS, CAPRICORN, AQUARIUS, PISCES;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
