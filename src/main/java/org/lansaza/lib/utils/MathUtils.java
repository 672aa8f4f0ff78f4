/*
 * Static numeric helpers: conversion of boxed numbers, parsing that falls back to a default,
 * clamping, minimum and maximum, rounding, 2D distance, zero padding and the mode of an integer
 * list. parseFloatOr and parseIntOr run isNumeric as a pre-check before NumberParser and also
 * catch NumberFormatException, so bad input gives the default instead of an exception. The clamp,
 * parseFloat and parseInt methods only forward to their "Or" and clampFloat versions.
 */
package org.lansaza.lib.utils;

import java.util.Collections;
import java.util.List;

import org.lansaza.lib.AppLog;

public class MathUtils {

    private static final String TAG = AppLog.tagFor(MathUtils.class);

    /**
     * Only Double, Float, Integer and Long are converted; any other Number type, such as Short, is
     * logged as an error and gives 0.
     */
    public static Double toDouble(Number value) {
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Float) {
            return ((Float) value).doubleValue();
        } else if (value instanceof Integer) {
            return ((Integer) value).intValue()*1.0;
        } else if (value instanceof Long) {
            return ((Long) value).longValue()*1.0;
        } else {
            AppLog.error(TAG, "Invalid data type " + value.getClass());
            return 0d;
        }
    }

    /**
     * start is inclusive and end exclusive; for example, {1,2,3} with 0 and 2 gives 3.
     */
    public static float sumRange(float[] input, int start, int end) {
        float out = 0;

        for (int i=start ; i<end ; i++) {
            out += input[i];
        }

        return out;
    }

    /**
     * The mask keeps the low 32 bits as a positive long; for example, -1 becomes 4294967295.
     */
    public static Long unsignedToLong(int i) {
        return (i & 0xffffffffL);
    }

    /**
     * Scales up, rounds and scales back down; for example, roundTo(3.14159, 2) turns 314.159 into
     * 314, then 3.14.
     */
    public static double roundTo(double f, int n) {
        return ((int)Math.round(f * Math.pow(10, n))) / Math.pow(10, n);
    }

    public static double maxDouble(double[] data) {
        // An empty array returns -Double.MAX_VALUE, and maxFloat does the same with
        // -Float.MAX_VALUE.
        double max = -Double.MAX_VALUE;
        for (double aData : data) {
            max = Math.max(aData, max);
        }
        return max;
    }

    public static float maxFloat(float... data) {
        float max = -Float.MAX_VALUE;
        for (float aData : data) {
            max = Math.max(aData, max);
        }
        return max;
    }

    public static double minDouble(double[] data) {
        // An empty array returns Double.MAX_VALUE, and minFloat does the same with
        // Float.MAX_VALUE.
        double max = Double.MAX_VALUE;
        for (double aData : data) {
            max = Math.min(aData, max);
        }
        return max;
    }

    public static float minFloat(float... data) {
        float max = Float.MAX_VALUE;
        for (float aData : data) {
            max = Math.min(aData, max);
        }
        return max;
    }

    public static boolean isNumber(Object numberToCheck) {
        return numberToCheck != null && Number.class.isAssignableFrom(numberToCheck.getClass());
    }

    public static float clampFloat(float min, float max, float value) {
        // A value at or below min gives min; otherwise the value is capped at max.
        return value <= min ? min : Math.min(value, max);
    }

    /** Same as {@link #clampFloat}: value kept within min..max. */
    public static float clamp(float min, float max, float value) {
        return clampFloat(min, max, value);
    }

    /** Same as {@link #parseFloatOr}: str as a float, or defVal when it is not a number. */
    public static float parseFloat(String str, float defVal) {
        return parseFloatOr(str, defVal);
    }

    /** Same as {@link #parseIntOr}: str as an int (decimals dropped), or defVal when it is not a number. */
    public static int parseInt(String str, int defVal) {
        return parseIntOr(str, defVal);
    }

    public static int clampInt(int min, int max, int value) {
        return value > min ? Math.min(value, max) : min;
    }

    public static double distance2D(float x1, float y1, float x2, float y2) {
        return Math.abs(Math.sqrt(Math.pow(x1-x2,2) + Math.pow(y1-y2,2)));
    }

    /**
     * Zeros are added until length is reached; for example, (42, 5) gives "00042", and a longer
     * number is returned whole.
     */
    public static String padLeftZeros(long inputString, int length) {
        String str = inputString + "";
        StringBuilder sb = new StringBuilder();
        for (int i = length - str.length(); i > 0; i--) {
            sb.append('0');
        }
        sb.append(str);
        return sb.toString();
    }

    public static int floorMod(int x, int y) {
        // Java's % keeps the dividend's sign; for example, floorMod(-7, 3) has -7 % 3 = -1, which
        // the shift turns into 2. A y of 0 throws ArithmeticException.
        int mod = x % y;
        // shift a negative remainder into range
        if (mod < 0) mod += y;
        return mod;
    }

    /**
     * Returns the distance from the point to the farthest corner of the rectangle (0,0)-(w,h); for
     * example, (1,1) in a 4 by 3 rectangle gives the corner (4,3), sqrt(13) ≈ 3.606.
     */
    public static double maxDistance(float x, float y, float w, float h) {
        double max = MathUtils.distance2D(x, y, 0, 0);
        max = Math.max(max, MathUtils.distance2D(x, y, w, 0));
        max = Math.max(max, MathUtils.distance2D(x, y, 0, h));
        max = Math.max(max, MathUtils.distance2D(x, y, w, h));
        return max;
    }

    public static float parseFloatOr(String str, float defVal) {
        // isNumeric rejects exponent forms such as "1e3", so those give the default.
        if (str == null || str.isEmpty() || !isNumeric(str)) {
            return defVal;
        }
        try {
            return (float) NumberParser.parseDouble(str);
        } catch (NumberFormatException e) {
            return defVal;
        }
    }

    public static int toInt(Object value) {
        if (value instanceof Integer) {
            return (int) value;
        } else if (value instanceof Double) {
            return ((Double) value).intValue();
        } else if (value instanceof Float) {
            return ((Float) value).intValue();
        } else {
            // Any other type is cast to String, so a non-String value throws ClassCastException;
            // strings are parsed and then truncated.
            return (int)NumberParser.parseDouble((String)value);
        }
    }

    public static int parseIntOr(String str, int defVal) {
        if (str == null || str.isEmpty() || !isNumeric(str)) {
            return defVal;
        }
        try {
            // The cast truncates toward zero; for example, "3.9" gives 3 and "-3.9" gives -3.
            return (int) NumberParser.parseDouble(str);
        } catch (NumberFormatException e) {
            return defVal;
        }
    }

    public static boolean isNumeric(String str) {
        return isNumericInternal(str, false);
    }

    /**
     * After trimming, only an optional leading sign, digits and dots are allowed. A dot counts as
     * the decimal point only after a digit, so "1.2.3" is rejected while "." and ".5" pass.
     * Strings that pass but cannot be parsed are why the parse helpers also catch
     * NumberFormatException. strict additionally requires a decimal point.
     */
    private static boolean isNumericInternal(String str, boolean strict) {
        if (str == null) {
            return false;
        }
        str = str.trim();
        if (str.isEmpty()) {
            return false;
        }
        int sz = str.length();
        boolean hasDecPoint = false;
        boolean foundDigit = false;
        for (int i = 0; i < sz; i++) {
            char ch = str.charAt(i);
            if (i == 0 && (ch == '-' || ch == '+')) {
                // a sign alone is not a number
                if (sz == 1) {
                    return false;
                }
            } else {
                if (!foundDigit && Character.isDigit(ch)) {
                    foundDigit = true;
                } else if (foundDigit && !hasDecPoint && ch == '.') {
                    hasDecPoint = true;
                } else if(hasDecPoint && ch == '.') {
                    return false;
                }
                if (!Character.isDigit(ch) && (ch != '.')) {
                    return false;
                }
            }
        }
        return !strict || hasDecPoint;
    }

    /**
     * Sorts the caller's list in place. On a tie the smaller value wins, because only a strictly
     * longer run replaces the result; for example, [3,1,3,1] sorts to [1,1,3,3] and gives 1. An
     * empty or null list gives 0.
     */
    public static int mode(List<Integer> data) {
        if (data == null || data.isEmpty()) {
            return 0;
        }

        Collections.sort(data);

        int maxCnt = 1;
        int curCnt = 1;
        int out = data.get(0);
        int curVal = data.get(0);

        for (int i=1; i<data.size() ; i++) {
            // Comparing with the int curVal unboxes the element, so values are compared as
            // numbers, not as object references.
            if (data.get(i) == curVal) {
                curCnt++;
            } else {
                if (curCnt>maxCnt) {
                    out = data.get(i - 1);
                    maxCnt = curCnt;
                }

                curVal = data.get(i);
                curCnt = 1;
            }
        }

        // The last run has no following value to trigger the check in the loop, so it is compared
        // here.
        if (curCnt>maxCnt) {
            out = data.get(data.size()-1);
        }

        return out;
    }

}
