/*
 * Finds the next alarm time. The AlarmManager's next alarm clock is tried first; without one, the
 * legacy formatted alarm string from system settings is parsed. getNextAlarmText formats the
 * result with the pattern "EE hh:mma" and returns an empty string when there is no alarm or any
 * step throws. Parsed results are kept in two static fields shared by all callers.
 */
package org.lansaza.lib.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.AppLog;

public class NextAlarmUtils {

    private static final String TAG = AppLog.tagFor(NextAlarmUtils.class);

    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("EE hh:mma");

    /**
     * Cache for the settings parse: the normalized text and the time it produced.
     */
    private static String cachedAlarmText = "";
    private static DateTime cachedAlarmTime = null;

    public static String getNextAlarmText(Context context) {
        try {
            org.joda.time.base.AbstractInstant nextAlarm = getNextAlarm(context);
            if (nextAlarm != null) {
                return nextAlarm.toString(TIME_FORMATTER);
            }
        } catch (Exception e) {
            e.toString();
        }
        return "";
    }

    public static DateTime getNextAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo info = alarmManager.getNextAlarmClock();
        if (info != null) {
            // The trigger time is epoch milliseconds; it is read as UTC and then shown in the
            // device's default zone.
            return new DateTime(info.getTriggerTime(), DateTimeZone.UTC).withZone(DateTimeZone.getDefault());
        }
        return getAlarmFromSettings(context);
    }

    private static DateTime getAlarmFromSettings(Context context) {
        String alarmString = Settings.System.getString(context.getContentResolver(),
            Settings.System.NEXT_ALARM_FORMATTED);

        // A null, empty or digit-free string means there is no alarm, and null is returned.
        if (!hasDigits(alarmString)) {
            return null;
        }

        // Check cache
        if (alarmString.equals(cachedAlarmText) && cachedAlarmTime != null) {
            return cachedAlarmTime;
        }

        DateTime dateTime = null;
        new StringBuilder().append("Parsing Alarm: ").append(alarmString);

        StringBuilder normDateBuilder = new StringBuilder();
        // Colons become dots and commas are removed; for example, "Mon, 7:30 AM" becomes "Mon 7.30
        // AM" to fit the dotted patterns below.
        for (char c : alarmString.toCharArray()) {
            switch (c) {
                case ':':
                    normDateBuilder.append('.');
                    break;
                case ',':
                    break;
                default:
                    normDateBuilder.append(c);
                    break;
            }
        }

        String normalizedDate = normDateBuilder.toString();

        // The full-day-name pattern is tried first; when it throws, a second pattern with "EE" and
        // the other hour form is tried.
        boolean is24Hours = android.text.format.DateFormat.is24HourFormat(context);
        String dateFormat = is24Hours ? "EEE H.mm" : "EEE h.mm a";
        Locale locale = LocaleSettings.Companion.getInstance(context).getLocale();

        org.joda.time.base.AbstractDateTime alarmTime = null;
        try {
            alarmTime = DateTimeFormat.forPattern(dateFormat)
                .withLocale(locale)
                .parseDateTime(normalizedDate);
        } catch (IllegalArgumentException e) {
            String fmt = is24Hours ? "EE HH.mm" : "EE h.mmaa";
            try {
                alarmTime = DateTimeFormat.forPattern(fmt)
                    .withLocale(locale)
                    .parseDateTime(normalizedDate);
            } catch (IllegalArgumentException e2) {
                e2.getMessage();
            }
        }

        // Only the weekday, hour and minute are kept and placed in the current week. If that
        // moment is already past, it moves one week ahead; for example, on a Wednesday a parsed
        // Monday becomes next week's Monday.
        if (alarmTime != null) {
            MutableDateTime mdt = new MutableDateTime();
            mdt.setDayOfWeek(alarmTime.getDayOfWeek());
            mdt.setHourOfDay(alarmTime.getHourOfDay());
            mdt.setMinuteOfHour(alarmTime.getMinuteOfHour());
            mdt.setSecondOfMinute(0);
            mdt.setMillisOfSecond(0);
            DateTime now = new DateTime();
            if (mdt.isBefore(now)) {
                mdt.add(DurationFieldType.weeks(), 1);
            }
            dateTime = mdt.toDateTime();
            cachedAlarmText = normalizedDate;
            cachedAlarmTime = dateTime;
        }

        // When both patterns fail, the previously cached time is returned instead of null.
        return cachedAlarmTime;
    }

    public static boolean hasDigits(String text) {
        return text != null && !TextUtils.isEmpty(text)
            && text.matches(".*\\d.*");
    }
}
