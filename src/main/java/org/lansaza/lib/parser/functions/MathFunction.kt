/*
 * Implements mu: the first argument names an operation, and the rest are pulled as needed through
 * nextSanitizedString, nextInt and nextDouble. Hex conversions are handled before any double is
 * read. One-operand operations and round return after the first value, and only the remaining
 * modes read a second value, with min and max folding over every further argument. Trigonometry
 * works in degrees, and any exception raised along the way is rethrown as FunctionException with
 * its message.
 */
package org.lansaza.lib.parser.functions

import resources.R.DrawableResources
import resources.R.StringResources
import java.util.Locale
import kotlin.math.roundToInt
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.utils.MathUtils

class MathFunction : DocumentedFunction(
        "mu",
        StringResources.function_math_title,
        StringResources.function_math_desc,
        1,
        99
) {

    init {
        addArgument(ArgType.TEXT, "var", StringResources.function_math_arg_mode, false)
        addArgument(ArgType.TEXT, "default", StringResources.function_math_arg_values, true)

        addFunctionExample("ceil, 3.14", StringResources.function_math_arg_example_ceil)
        addFunctionExample("floor, 3.80", StringResources.function_math_arg_example_floor)
        addFunctionExample("sqrt, 2", StringResources.function_math_arg_example_sqrt)
        addFunctionExample("round, 2.80", StringResources.function_math_arg_example_round)
        addFunctionExample("round, 2.858284, 2", StringResources.function_math_arg_example_round2)
        addFunctionExample("min, 1, 3", StringResources.function_math_arg_example_min)
        addFunctionExample("max, 1, 3", StringResources.function_math_arg_example_max)
        addFunctionExample("abs, -1", StringResources.function_math_arg_example_abs)
        addFunctionExample("cos, 90", StringResources.function_math_arg_example_cos)
        addFunctionExample("sin, 90", StringResources.function_math_arg_example_sin)
        addFunctionExample("tan, 45", StringResources.function_math_arg_example_tan)
        addFunctionExample("acos, 1", StringResources.function_math_arg_example_acos)
        addFunctionExample("asin, 1", StringResources.function_math_arg_example_asin)
        addFunctionExample("atan, 45", StringResources.function_math_arg_example_atan)
        addFunctionExample("log, 5", StringResources.function_math_arg_example_log)
        addFunctionExample("pow, 2, 3", StringResources.function_math_arg_example_pow)
        addFunctionExample("ln, 5", StringResources.function_math_arg_example_ln)
        addFunctionExample("rnd, 10, 100", StringResources.function_math_arg_example_rnd)
        addFunctionExample("h2d, 5F", StringResources.function_math_arg_example_h2d)
        addFunctionExample("d2h, 123", StringResources.function_math_arg_example_d2h)
    }


    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, context: ParserState): Any {
        try {
            val mode = arguments.next().toString().trim { it <= ' ' }
            when {
                // Parses base 16 in either letter case, so 5F gives 95; a value beyond Int range
                // throws and is wrapped below.
                mode.equals("h2d", true) -> return nextSanitizedString(arguments).toInt(16)
                // 123 gives 7B, and a negative input yields the two's complement form, so -1
                // becomes FFFFFFFF.
                mode.equals("d2h", true) -> return Integer.toHexString(nextInt(arguments)).uppercase(Locale.ROOT)
                else -> {
                    // Every other mode, unknown ones included, reads this value first. An unknown
                    // mode with too few values therefore fails on a missing argument instead of
                    // with the unsupported-operation message.
                    val value1 = nextDouble(arguments)
                    when {
                        mode.equals("ceil", true) -> return Math.ceil(value1)
                        mode.equals("floor", true) -> return Math.floor(value1)
                        mode.equals("sqrt", true) -> return Math.sqrt(value1)
                        mode.equals("abs", true) -> return Math.abs(value1)
                        // Forward functions convert degrees to radians, so cos, 90 gives a tiny
                        // value near 6e-17 rather than exactly 0.
                        mode.equals("cos", true) -> return Math.cos(Math.toRadians(value1))
                        mode.equals("sin", true) -> return Math.sin(Math.toRadians(value1))
                        mode.equals("tan", true) -> return Math.tan(Math.toRadians(value1))
                        // Inverse functions take plain ratios and return degrees: atan, 45 gives
                        // about 88.73, and acos or asin outside -1..1 give NaN.
                        mode.equals("acos", true) -> return Math.toDegrees(Math.acos(value1))
                        mode.equals("asin", true) -> return Math.toDegrees(Math.asin(value1))
                        mode.equals("atan", true) -> return Math.toDegrees(Math.atan(value1))
                        // For both log10 and ln, zero gives negative infinity and a negative input
                        // gives NaN.
                        mode.equals("log", true) -> return Math.log10(value1)
                        mode.equals("ln", true) -> return Math.log(value1)
                        mode.equals("round", true) -> {
                            if (!arguments.hasNext()) {
                                // Returns an Int, with ties rounded upward, so 2.5 gives 3 and
                                // -2.5 gives -2; NaN throws.
                                return value1.roundToInt()
                            } else {
                                val decimals = nextInt(arguments)
                                // With decimals the result is text, not a number: 2.858284 with 2
                                // formats as 2.86, and Locale.US keeps a dot separator whatever
                                // the device locale.
                                return String.format(Locale.US, "%." + decimals + "f", MathUtils.roundTo(value1, decimals))
                            }
                        }
                    }

                    val value2 = nextDouble(arguments)
                    when {
                        mode.equals("pow", true) -> return Math.pow(value1, value2)
                        // Math.random lies in [0, 1), so rnd, 10, 100 draws from [10, 100) before
                        // rounding. Both ends are reachable, but each comes up only half as often
                        // as an inner integer.
                        mode.equals("rnd", true) -> return (Math.random() * (value2 - value1) + value1).roundToInt()
                        mode.equals("min", true) -> {
                            var r = Math.min(value1, value2)
                            // Folds over every remaining value, so min, 5, 3, 4 gives 3.0, always
                            // as a Double.
                            while (arguments.hasNext()) r = r.coerceAtMost(nextDouble(arguments))
                            return r
                        }
                        mode.equals("max", true) -> {
                            var r = Math.max(value1, value2)
                            while (arguments.hasNext()) r = r.coerceAtLeast(nextDouble(arguments))
                            return r
                        }
                        else -> throw FunctionException("Unsupported operation: " + mode)
                    }
                }
            }
        } catch (e: Exception) {
            // Wraps every failure, including the unsupported-operation error and format failures
            // such as a negative decimal count.
            throw FunctionException(e.message)
        }
    }

    override fun getIconRes(): Int {
        return DrawableResources.ic_function_mu
    }

}
