/*
 * Defines series kinds for hours, minutes, seconds, battery, weekdays, days of month, months and a
 * custom template. Each kind answers how many positions the series has, which position is current
 * now, what label a position shows and which update bit it depends on. getCount, getCurrent and
 * getValue share one zero-based position scale, so the current index lines up with the labels.
 * Date positions add or subtract one to match Joda's one-based fields. Times come from
 * ctx.getNow(), battery levels from the battery broker, and CUSTOM values from a TemplateParser.
 */
package org.lansaza.lib.options;

import android.content.Context;

import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.brokers.BatteryBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;
import org.lansaza.lib.utils.MathUtils;

public enum SeriesMode implements Labeled {

    H12,
    H24,
    MINS,
    MINS_5,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE}) SECS,
    BATTERY,
    BATTERY_10,
    DAY_OF_WEEK,
    DAY_OF_WEEK_SHORT,
    DAY_OF_WEEK_NUM,
    DAY_OF_MONTH,
    DAY_OF_MONTH_SHORT,
    DAY_OF_MONTH_NUM,
    MONTH,
    MONTH_SHORT,
    CUSTOM;

    /**
     * Day-of-month modes take the length of the current month from ctx, e.g. 29 in a leap
     * February. CUSTOM falls through to defaultCount.
     */
    public int getCount(KContext ctx, int defaultCount) {
        switch (this) {
            case H12: return 12;
            case H24: return 24;
            case MINS: return 60;
            case MINS_5: return 12;
            case SECS: return 60;
            case BATTERY: return 100;
            case BATTERY_10: return 10;
            case DAY_OF_WEEK:
            case DAY_OF_WEEK_SHORT:
            case DAY_OF_WEEK_NUM:
                return 7;
            case DAY_OF_MONTH:
            case DAY_OF_MONTH_SHORT:
            case DAY_OF_MONTH_NUM:
                return ctx.getNow().dayOfMonth().getMaximumValue();
            case MONTH:
            case MONTH_SHORT:
                return 12;
        }
        return defaultCount;
    }

    /**
     * Returns the current index in the range given by getCount, e.g. at 15:42 H12 gives 3, H24
     * gives 15 and MINS_5 gives 8.
     */
    public int getCurrent(KContext ctx, TemplateParser parser) {
        switch (this) {
            case H12:
                // Hours 0 and 12 both map to index 0, so midnight and noon share the first slot.
                return ctx.getNow().getHourOfDay() % 12;
            case H24:
                return ctx.getNow().getHourOfDay();
            case MINS:
                return ctx.getNow().getMinuteOfHour();
            case MINS_5:
                return ctx.getNow().getMinuteOfHour() / 5;
            case SECS:
                return ctx.getNow().getSecondOfMinute();

            case BATTERY:
            case BATTERY_10:
                BatteryBroker batteryBroker = (BatteryBroker) ctx.getBroker(BrokerType.BATTERY);
                // The percent is clamped to 0..99, so a full battery of 100 still lands on the
                // last of the 100 BATTERY positions.
                int battery = MathUtils.clampInt(0, 99, batteryBroker.getCurrentSample().getPercent(batteryBroker.getBatteryScale()));
                if (this == BATTERY)
                    return battery;
                // Rounds to the nearest ten, e.g. 47 gives 5 and 45 gives 5; 95..99 are capped at
                // 9, the last BATTERY_10 index.
                return MathUtils.clampInt(0, 9, Math.round((float)battery / 10));

            case DAY_OF_WEEK:
            case DAY_OF_WEEK_SHORT:
            case DAY_OF_WEEK_NUM:
                ContentLoader.init(ctx.getAndroidContext());
                // Joda numbers weekdays 1 for Monday to 7 for Sunday, e.g. Wednesday with a first
                // weekday of 1 gives (3 - 1 + 1) % 7 = 3. getValue inverts this with floorMod, so
                // the two formulas must change together.
                return (ctx.getNow().dayOfWeek().get()
                        - 1
                        + LocaleSettings.Companion.get(ctx.getAndroidContext()).getFirstWeekday())
                        % 7;

            case DAY_OF_MONTH:
            case DAY_OF_MONTH_SHORT:
            case DAY_OF_MONTH_NUM:
                // Joda days and months start at 1, so subtracting 1 aligns them with positions
                // that start at 0; getValue adds the 1 back.
                return ctx.getNow().dayOfMonth().get() - 1;

            case MONTH:
            case MONTH_SHORT:
                return ctx.getNow().monthOfYear().get() - 1;

            default:
                // CUSTOM rounds the parser's numeric result, e.g. "4.6" gives 5; with no parser
                // the index is 0, and parseFloatOr supplies 0 as its fallback.
                return parser != null ? Math.round(MathUtils.parseFloatOr(parser.evaluate(), 0)) : 0;
        }
    }

    /**
     * Bits used: 32 for hours, 16 for minutes, 8 for seconds and 256 for battery; the date modes
     * and CUSTOM return 0.
     */
    private long getUsedFlag() {
        switch (this) {
            case H12:
            case H24:
                return 32L;
            case MINS:
            case MINS_5:
                return 16L;
            case SECS:
                return 8L;
            case BATTERY:
            case BATTERY_10:
                return 256L;
        }
        return 0;
    }

    /**
     * Long.MIN_VALUE in flags is matched for every mode, in addition to the mode's own bit.
     */
    public boolean needsUpdate(UpdateFlags flags) {
        return flags.contains(Long.MIN_VALUE) || flags.contains(getUsedFlag());
    }

    public void getUsedFlags(UpdateFlags flags) {
        flags.add(getUsedFlag());
    }

    /**
     * Labels are built by setting one field on the current time from ctx, so every other field
     * keeps today's value. Text is formatted in the locale from LocaleSettings.
     */
    public String getValue(int position, KContext ctx, TemplateParser parser) {
        Locale loc = LocaleSettings.Companion.get(ctx.getAndroidContext()).getLocale();
        switch (this) {
            case DAY_OF_WEEK:
            case DAY_OF_WEEK_SHORT:
            case DAY_OF_WEEK_NUM: {
                // DAY_OF_WEEK_NUM keeps "dd", so it shows the day of month of that weekday's date
                // in the current week, not a weekday number.
                String pattern = "dd";
                if (this == DAY_OF_WEEK) {
                    pattern = "EEEE";
                } else if (this == DAY_OF_WEEK_SHORT) {
                    pattern = "EE";
                }
                DateTimeFormatter dtn = DateTimeFormat.forPattern(pattern).withLocale(loc);
                // Inverse of getCurrent, e.g. position 3 with a first weekday of 1 gives 1 +
                // floorMod(2, 7) = 3, Wednesday.
                int weekday = 1 + MathUtils.floorMod(position - LocaleSettings.Companion
                        .get(ctx.getAndroidContext()).getFirstWeekday(), 7);
                return ctx.getNow().withDayOfWeek(weekday).toString(dtn);
            }
            case DAY_OF_MONTH:
                // withDayOfMonth rejects days past the current month's length, so positions must
                // stay below getCount.
                return ctx.getNow().withDayOfMonth(position + 1).toString(DateTimeFormat.forPattern("dd EEEE").withLocale(loc));
            case DAY_OF_MONTH_SHORT:
                return ctx.getNow().withDayOfMonth(position + 1).toString(DateTimeFormat.forPattern("dd EE").withLocale(loc));
            case DAY_OF_MONTH_NUM:
                return ctx.getNow().withDayOfMonth(position + 1).toString(DateTimeFormat.forPattern("dd").withLocale(loc));
            case MONTH:
                return ctx.getNow().withMonthOfYear(position + 1).toString(DateTimeFormat.forPattern("MMMM").withLocale(loc));
            case MONTH_SHORT:
                return ctx.getNow().withMonthOfYear(position + 1).toString(DateTimeFormat.forPattern("MMM").withLocale(loc));

            case H12:
            case H24: {
                // "hh" prints 12 for hour 0 and "kk" prints 24, so position 0 reads "12" under H12
                // and "24" under H24.
                DateTimeFormatter dtn = DateTimeFormat.forPattern(this == H12 ? "hh" : "kk").withLocale(loc);
                org.joda.time.base.AbstractInstant tp = ctx.getNow();
                // A LocalDateTime can hold an hour that the zone skips for a daylight-saving
                // change; such an hour is moved one hour later before formatting.
                LocalDateTime ld = new LocalDateTime(tp).withHourOfDay(position);
                if (tp.getZone().isLocalDateTimeGap(ld)) {
                    ld = ld.withHourOfDay(ld.getHourOfDay() + 1);
                }
                return ld.toString(dtn);
            }
            case MINS: {
                DateTimeFormatter dtn = DateTimeFormat.forPattern("mm").withLocale(loc);
                return ctx.getNow().withMinuteOfHour(position).toString(dtn);
            }
            case MINS_5: {
                DateTimeFormatter dtn = DateTimeFormat.forPattern("mm").withLocale(loc);
                // Positions step by five minutes, e.g. position 7 prints "35".
                return ctx.getNow().withMinuteOfHour(position * 5).toString(dtn);
            }
            case SECS: {
                DateTimeFormatter dtn = DateTimeFormat.forPattern("ss").withLocale(loc);
                return ctx.getNow().withSecondOfMinute(position).toString(dtn);
            }
            case BATTERY:
                // Pads to two digits, e.g. BATTERY position 5 gives "05" and BATTERY_10 position 9
                // gives "90".
                return String.format(Locale.US, "%02d", position);
            case BATTERY_10:
                return String.format(Locale.US, "%02d", position * 10);

            default:
                // The position is exposed to the template as the variable index before evaluation;
                // with no parser, every label is empty.
                return parser != null ? parser
                        .setVariable("index", position)
                        .evaluate() : "";
        }
    }

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
