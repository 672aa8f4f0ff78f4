@file:JvmName("DateTimeConverter")

package datetime

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import org.joda.time.DateTime
import org.lansaza.time.text.LocalizedTextFormatter

/**
 * Formats a ZonedDateTime object using a localized text formatter based on the provided language code.
 *
 * @param lang The language code used for formatting (e.g. "en", "fr").
 * @return A string representing the formatted ZonedDateTime in the specified language.
 */
fun ZonedDateTime.formatZoned(lang: String): String {
    return LocalizedTextFormatter.timeToText3(lang, this)
}

/**
 * Formats a DateTime object by converting it to a ZonedDateTime and then applying the specified language formatting.
 *
 * @param lang The language code used for formatting.
 * @return A string representing the formatted ZonedDateTime.
 */

fun DateTime.formatDateTime(lang: String): String {
    // Both instant and zone carry over, so the text shows the same wall-clock time as this
    // DateTime.
    return this.toZonedDateTime().formatZoned(lang)
}


/**
 * Returns the epoch milliseconds of this DateTime minus its zone's offset at that instant.
 */

fun DateTime.localMillis() = this.millis - this.zone.getOffset(this.millis)


/**
 * Converts a DateTime object to a ZonedDateTime object, using the time zone information of the DateTime.
 *
 * @return The corresponding ZonedDateTime.
 */

fun DateTime.toZonedDateTime(): ZonedDateTime {
    // Joda zone ids such as "EST" are not valid java.time region ids alone; the SHORT_IDS map
    // resolves them, and ids unknown to both throw.
    return ZonedDateTime.ofInstant(
        Instant.ofEpochMilli(this.millis),
        ZoneId.of(zone.id, ZoneId.SHORT_IDS)
    )
}

/**
 * Returns the epoch milliseconds of this DateTime, the timestamp the fitness queries take.
 */
fun DateTime.toTimestamp(): Long = this.millis

/**
 * Returns the current Instant.
 */

fun currentInstant():Instant{
    return Instant.now()
}
