/*
 * Implements the tu parser function. It reads a mode and an interval in minutes, then returns a
 * TimerFactory value: a sequential or random number in a range, or a random image or file under a
 * path. evaluate first registers update flags, then dispatches on the lowercased mode and reads
 * only the further arguments that mode needs.
 */
package org.lansaza.lib.parser.functions

import android.annotation.SuppressLint
import java.util.Locale
import kotlin.math.round
import kotlin.math.roundToLong
import cf.AppResources.DrawableResources
import cf.AppResources.StringResources
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.timer.TimerFactory

/**
 * Uses one of the Timer Functions from [TimerFactory] implementation
 */
@SuppressLint("SdCardPath")
class TimerFunction : DocumentedFunction(
        "tu", // NON-NLS
        StringResources.function_timer_title,
        StringResources.function_timer_desc,
        1,
        4) {

    init {
        addArgument(ArgType.TEXT, "mode", StringResources.function_timer_arg_mode, false)
        addArgument(ArgType.TEXT, "timer", StringResources.function_timer_arg_time, true)
        addFunctionExample("rnd, 1, 10, 20", StringResources.function_timer_example_rnd) // NON-NLS
        addFunctionExample("seq, 1/4, 1, 100", StringResources.function_timer_example_seq) // NON-NLS
        addFunctionExample("rndimg, 15, \"/sdcard/pictures\"", StringResources.function_timer_example_img) // NON-NLS
        addFunctionExample("rndimg, 5, \"/sdcard/pictures\", \"txt\"", StringResources.function_timer_example_img_reg) // NON-NLS
        addFunctionExample("rndfile, 15, \"/sdcard/foo\"", StringResources.function_timer_example_file) // NON-NLS
        addFunctionExample("rndfile, 5, \"/sdcard/foo\", \"txt\"", StringResources.function_timer_example_file_reg) // NON-NLS
    }

    public override fun evaluate(args: Iterator<Any>, k: ParserState): Any {
        try {
            val mode = nextSanitizedString(args)
            val minutes = nextDouble(args)
            // The interval is 60 times the minutes, rounded to the nearest whole number: 0.25
            // gives 15 and 1.5 gives 90.
            val millis = (60 * minutes).roundToLong()

            if (k.isTrackingUpdates()) {
                k.addUpdateFlag(16L)
                // Fractional intervals need the finer update flag as well
                if (minutes != round(minutes)) {
                    // For 0.25, round gives 0.0, which differs, so flags 16 and 8 are both set;
                    // for 2.0 only 16 is.
                    k.addUpdateFlag(8L)
                }
            }

            // Lowercasing with Locale.ROOT makes mode matching case-insensitive; a null mode
            // reaches the else branch.
            when (mode?.lowercase(Locale.ROOT)) {
                "seq" -> {
                    val from = nextInt(args)
                    val to = nextInt(args)

                    return TimerFactory.sequentialNumber(millis, from, to)
                }
                "rnd" -> {
                    val from = nextInt(args)
                    val to = nextInt(args)

                    return TimerFactory.randomNumber(millis, from, to)
                }
                "rndimg" -> {
                    val path = nextSanitizedString(args)
                    // The optional filter is taken raw rather than sanitized and defaults to an
                    // empty string.
                    val regex = if (args.hasNext()) args.next().toString() else ""

                    // A null path makes !! throw NullPointerException, which the catch below turns
                    // into FunctionException.
                    return TimerFactory.randomImage(k.getAppContext(), millis, path!!, regex)
                }
                "rndfile" -> {
                    val path = nextSanitizedString(args)
                    val regex = if (args.hasNext()) args.next().toString() else ""

                    return TimerFactory.randomFile(k.getAppContext(), millis, path!!, regex)
                }
                else -> throw FunctionException("Unsupported operation: $mode")
            }
        } catch (e: Exception) {
            // Every failure, including the unsupported-mode FunctionException above, is rethrown
            // as a new FunctionException carrying only the message, so the original cause and type
            // are lost.
            throw FunctionException(e.message)
        }

    }

    override fun getIconRes(): Int {
        return DrawableResources.ic_function_tu
    }
}
