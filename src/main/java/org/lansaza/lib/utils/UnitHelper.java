/*
 * Stateless static helpers. They convert pressure, temperature, speed and distance units, give the
 * great-circle distance between two coordinates, and format byte sizes. They also convert between
 * dp and px, move colors between packed ARGB ints, HSL arrays and hex text, and format decimals
 * with a dot separator.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLog;

public class UnitHelper {

    private static final String TAG = AppLog.tagFor(UnitHelper.class);

    public enum SizeUnit {
        AUTO,
        BYTE,
        KILO,
        MEGA,
        GIGA;

        /**
         * Only the first letter counts, in either case: "MB" gives MEGA. Null, empty or any other
         * first letter gives AUTO.
         */
        public static SizeUnit fromString(String text) {
            if (text != null && text.length() > 0) {
                if (text.toLowerCase().charAt(0) == 'b') {
                    return BYTE;
                } else if (text.toLowerCase().charAt(0) == 'k') {
                    return KILO;
                } else if (text.toLowerCase().charAt(0) == 'm') {
                    return MEGA;
                } else if (text.toLowerCase().charAt(0) == 'g') {
                    return GIGA;
                }
            }
            return AUTO;
        }
    }

    public static double mbarToInHg(double mbar) {
        // A standard sea-level 1013.25 mbar gives about 29.92 inHg.
        return mbar * 0.0295299830714;
    }

    public static double celsiusToFahrenheit(double celsius) {
        // 100 °C gives 212 °F; fahrenheitToCelsius below reverses it.
        return (celsius * 1.8) + 32;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32.0) * (5.00 / 9.00);
    }

    /**
     * Converts kilometres per hour to metres per second.
     *
     * @param kilometresPerHour Kilometres per hour.
     * @return Equivalent metres per second.
     */
    public static float kmhToMs(float kilometresPerHour) {
        return kilometresPerHour / 3.6f;
    }

    public static double msToKmh(double speed) {
        // The factor is 3.6 held at float precision and widened, so 10 m/s gives about 35.9999999
        // rather than exactly 36.
        return speed * 3.5999999046325684;
    }

    public static double msToMph(double speed) {
        return speed * 2.236936330795288;
    }

    public static double metersToFeet(double meters) {
        return meters * 3.2808399200439453;
    }

    public static double kmToMiles(double km) {
        return km * 0.62137;
    }

    /**
     * Both latitudes come before both longitudes. Two points on the equator one degree of
     * longitude apart give about 111.2 km.
     */
    public static double haversineKm(double lat1, double lat2, double lng1, double lng2) {
        int r = 6371; // average radius of the earth in km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return c * r;
    }

    /**
     * The result type depends on the unit: Long for BYTE, Double for KILO, MEGA and GIGA (1536
     * with KILO gives 1.5), and text for AUTO. With AUTO, 1536 gives "1.50kb" with the locale's
     * decimal separator. Steps are powers of 1024.
     */
    public static Object formatSize(long size, SizeUnit unit) {
        if (unit == SizeUnit.BYTE) {
            return size;
        } else if (unit == SizeUnit.KILO) {
            return size / Math.pow(1024, 1);
        } else if (unit == SizeUnit.MEGA) {
            return size / Math.pow(1024, 2);
        } else if (unit == SizeUnit.GIGA) {
            return size / Math.pow(1024, 3);
        }

        if (size < 1024) {
            return size + "b";
        } else if (size < Math.pow(1024, 2)) {
            return String.format(Locale.getDefault(), "%.2fkb", size / Math.pow(1024, 1));
        } else if (size < Math.pow(1024, 3)) {
            return String.format(Locale.getDefault(), "%.2fmb", size / Math.pow(1024, 2));
        }
        return String.format(Locale.getDefault(), "%.2fgb", size / Math.pow(1024, 3));
    }

    public static int pxToDp(float px, Context context) {
        // Scales by densityDpi/160 and truncates: at 480 dpi, 300 px gives 100 dp.
        return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel instead of truncating.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Writes hue in degrees and saturation and lightness from 0 to 1 into the first three slots;
     * alpha is ignored. Opaque pure red gives 0, 1, 0.5.
     */
    public static void colorToHsl(int color, float[] hsv) {
        float r = ((color & 0x00FF0000) >> 16) / 255f;
        float g = ((color & 0x0000FF00) >> 8) / 255f;
        float b = (color & 0x000000FF) / 255f;

        float cMax = Math.max(r, g);
        cMax = Math.max(cMax, b);
        float cMin = Math.min(r, g);
        cMin = Math.min(cMin, b);

        float h = 0;
        float s = 0;
        float l;

        float C = cMax - cMin;     // delta

        if (C != 0) {
            if (cMax == r) {
                h = (g - b) / C;
                // The red-dominant case goes negative when blue exceeds green; adding 6 keeps the
                // sector in the range 0 to 6.
                if (h < 0) h += 6;
            } else if (cMax == g) {
                h = (b - r) / C + 2;
            } else if (cMax == b) {
                h = (r - g) / C + 4;
            }
        }

        h *= 60f;   // Degrees in a colour wheel

        // Gray colors, where max equals min, get saturation 0 and keep hue 0.
        s = C != 0 ? C / (1 - Math.abs(cMax + cMin - 1)) : 0;
        l = (cMax + cMin) / 2;

        hsv[0] = h;     // Hue
        hsv[1] = s;     // Saturation
        hsv[2] = l;     // Lightness
    }

    /**
     * Inverse of colorToHsl, expecting a hue from 0 to under 360. a is the 0 to 255 alpha, shifted
     * into the top byte. Hue 0, saturation 1, lightness 0.5 gives C=1 and X=0, so red is full and
     * green and blue are 0.
     */
    public static int hslToColor(int a, float[] hsv) {

        float h = hsv[0];
        float s = hsv[1];
        float l = hsv[2];
        float r, g, b;
        float C = (1f - Math.abs(2f * l - 1f)) * s;

        float h2 = h / 60f;

        // Hue sector reduced modulo 2 for the intermediate component
        float hMod = h2;
        // Hue sector 4.5 becomes 0.5, so X = C*(1-0.5), half of C.
        if (hMod >= 4)
            hMod = hMod - 4;
        else if (hMod >= 2)
            hMod = hMod - 2;

        float X = C * (1f - Math.abs(hMod - 1));

        if (h2 < 1) {
            r = C;
            g = X;
            b = 0;
        } else if (h2 < 2) {
            r = X;
            g = C;
            b = 0;
        } else if (h2 < 3) {
            r = 0;
            g = C;
            b = X;
        } else if (h2 < 4) {
            r = 0;
            g = X;
            b = C;
        } else if (h2 < 5) {
            r = X;
            g = 0;
            b = C;
        } else {
            r = C;
            g = 0;
            b = X;
        }

        // Adding m to every channel lifts the result to the requested lightness.
        float m = l - 0.5f * C;

        r = r + m;
        g = g + m;
        b = b + m;

        a = a << 24;
        // Adding 0.5 before truncation rounds each channel to the nearest 0 to 255 value before
        // shifting.
        r = (int) ((r) * 255f + 0.5f) << 16;
        g = (int) ((g) * 255f + 0.5f) << 8;
        b = (int) ((b) * 255f + 0.5f);

        return a | (int) r | (int) g | (int) b;
    }

    /** Same as {@link #toHexArgb}: the color as "#AARRGGBB" text. */
    public static String convertToARGB(final int color) {
        return toHexArgb(color);
    }

    /**
     * Each channel is padded to two uppercase hex digits: alpha 0x80, red 0xFF, green 0x0A, blue 0
     * give "#80FF0A00".
     */
    public static String toHexArgb(final int value) {
        String hexA = Integer.toHexString(Color.alpha(value));
        String hexR = Integer.toHexString(Color.red(value));
        String hexG = Integer.toHexString(Color.green(value));
        String hexB = Integer.toHexString(Color.blue(value));

        if (hexA.length() == 1) {  //convert single alpha digit
            hexA = "0" + hexA;
        }

        if (hexR.length() == 1) {  //convert single red digit
            hexR = "0" + hexR;
        }

        if (hexG.length() == 1) {  //convert single green digit
            hexG = "0" + hexG;
        }

        if (hexB.length() == 1) {  //convert single blue digit
            hexB = "0" + hexB;
        }

        return ("#" + hexA + hexR + hexG + hexB).toUpperCase();
    }

    /**
     * Same padding as toHexArgb but without the alpha byte.
     */
    public static String toHexRgb(final int color) {
        String hexR = Integer.toHexString(Color.red(color));
        String hexG = Integer.toHexString(Color.green(color));
        String hexB = Integer.toHexString(Color.blue(color));

        if (hexR.length() == 1) {  //convert single red digit
            hexR = "0" + hexR;
        }
        if (hexG.length() == 1) {  //convert single green digit
            hexG = "0" + hexG;
        }
        if (hexB.length() == 1) {  //convert single blue digit
            hexB = "0" + hexB;
        }
        return ("#" + hexR + hexG + hexB).toUpperCase();
    }

    public static int parseColor(final String colorStr) throws IllegalArgumentException {
        // A missing '#' is added, so "ff0000" parses. Text Color.parseColor does not accept raises
        // IllegalArgumentException.
        String tmp = colorStr.trim();
        if (!tmp.startsWith("#")) {
            tmp = "#" + tmp;
        }
        return Color.parseColor(tmp);
    }

    /**
     * Drops every character that is not a letter or digit, so "# ff-00-00" parses as ff0000. Empty
     * input, or input with nothing left, returns the default, and so does text that then fails to
     * parse.
     */
    public static int parseColorOrDefault(final String colorStr, final int defaultColor) {
        if (StringUtils.isEmpty(colorStr)) {
            return defaultColor;
        }

        StringBuilder res = new StringBuilder();
        for (int i = 0; i < colorStr.length(); i++) {
            char c = colorStr.charAt(i);
            if (Character.isLetter(c) || Character.isDigit(c)) {
                res.append(c);
            }
        }

        if (StringUtils.isEmpty(res)) {
            return defaultColor;
        }

        try {
           return UnitHelper.parseColor(res.toString());
        } catch (IllegalArgumentException e) {
            AppLog.warn(TAG, "Invalid color: " + colorStr);
            return defaultColor;
        }
    }

    public static int randomColor() {
        Random rnd = new Random();
        // Alpha is fixed at 255, so the color is always opaque.
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * Uses a dot separator whatever the locale, up to six fraction digits and no trailing zeros.
     * FLOOR rounding goes toward negative infinity: 1.23456789 gives "1.234567", -1.23456789 gives
     * "-1.234568", and 2.0 gives "2".
     */
    public static String formatDecimal(double value) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.######", otherSymbols);
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(value);
    }

}
