/*
 * Applies a filter word to a color argument. invert, contrast and comp need only the color and
 * return at once. alpha, sat and lum first read an optional amount of 0 to 100, which may carry an
 * 'a' (add) or 'r' (remove) prefix. Any other filter word is read as a second color and blended
 * with the first. Every result passes through UnitHelper.convertToARGB.
 */
package org.lansaza.lib.parser.functions

import android.graphics.Color
import cf.R
import org.lansaza.lib.extensions.complementaryColor
import org.lansaza.lib.extensions.contrast
import org.lansaza.lib.extensions.toColor
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.utils.MathUtils
import org.lansaza.lib.utils.UnitHelper
import java.util.NoSuchElementException
import kotlin.math.roundToInt

/**
 * Edits a color: invert, complement, contrast, alpha, saturation, luminance or a blend with a second color.
 */
class ColorEditorFunction : DocumentedFunction(
    "ce",
    R.string.function_coloreditor_title,
    R.string.function_coloreditor_desc,
    2,
    3
) {

    /**
     * Scratch buffer that colorToHSV fully overwrites at the start of each sat or lum branch
     * before it is read.
     */
    private val hsv = FloatArray(3)

    init {
        addArgument(ArgType.COLOR, "color", R.string.function_coloreditor_arg_color, false)
        addArgument(ArgType.OPTION, "filter", R.string.function_coloreditor_arg_filter, false)
        addArgument(ArgType.NUMBER, "amount", R.string.function_coloreditor_arg_amount, true)
        addFunctionExample("#FF0000, invert", R.string.function_coloreditor_example_invert)
        addFunctionExample("#FF0000, comp", R.string.function_coloreditor_example_compl)
        addFunctionExample("#FF0000, contrast", R.string.function_coloreditor_example_contr)
        addFunctionExample("#FF0000, alpha, 50", R.string.function_coloreditor_example_alpha)
        addFunctionExample("#FF0000, sat, 0", R.string.function_coloreditor_example_sat)
        addFunctionExample("#FF0000, lum, 50", R.string.function_coloreditor_example_lum)
        addFunctionExample("#FF0000, lum, a50", R.string.function_coloreditor_example_alum)
        addFunctionExample("#FF0000, alpha, r50", R.string.function_coloreditor_example_ralpha)
        addFunctionExample("#FF0000, #FF0000, 50", R.string.function_coloreditor_example_gradient)
    }

    /**
     * Mixes each ARGB channel linearly, weighting startColor by amount/100 and endColor by the
     * rest. For amount 50, red 255 and red 0 give 127.5, which rounds to 128. The amount is
     * already clamped to 0..100, so channels stay in 0..255.
     */
    private fun blend(startColor: Int, endColor: Int, amount: Int): Int {
        val ratio1 = amount / 100f
        val ratio2 = (100 - amount) / 100f

        return Color.argb(
            (Color.alpha(startColor) * ratio1 + Color.alpha(endColor) * ratio2).roundToInt(),
            (Color.red(startColor) * ratio1 + Color.red(endColor) * ratio2).roundToInt(),
            (Color.green(startColor) * ratio1 + Color.green(endColor) * ratio2).roundToInt(),
            (Color.blue(startColor) * ratio1 + Color.blue(endColor) * ratio2).roundToInt()
        )
    }

    override fun evaluate(arguments: MutableIterator<Any>, c: ParserState): Any {
        try {
            val colorInt = parseACIIArgument(arguments).toColor(0)
            val filter = parseACIIArgument(arguments)

            // Keeps alpha and flips each RGB channel, so #FF0000 becomes #00FFFF. Like contrast
            // and comp, this branch returns before any amount is read, so a third argument stays
            // unconsumed.
            if (filter.equals("invert", true)) {
                return UnitHelper.convertToARGB(
                    Color.argb(
                        Color.alpha(colorInt),
                        255 - Color.red(colorInt),
                        255 - Color.green(colorInt),
                        255 - Color.blue(colorInt)
                    )
                )
            }

            if (filter.equals("contrast", true)) {
                return UnitHelper.convertToARGB(colorInt.contrast())
            }

            if (filter.equals("comp", true)) {
                return UnitHelper.convertToARGB(colorInt.complementaryColor())
            }

            // With no third argument the amount is 100, which gives full alpha, saturation or
            // value in absolute mode, and a blend that returns the first color unchanged.
            val amount = if (arguments.hasNext()) {
                parseACIIArgument(arguments).lowercase()
            } else {
                "100"
            }

            // A leading non digit selects the mode: 'a' adds, 'r' removes, otherwise the value is absolute
            val hasModifier = !amount[0].isDigit() && amount.length > 1
            // Any prefix other than 'a' or 'r', and the 'e' default, falls through to absolute
            // mode. A lone letter such as "a" has length 1 and is not taken as a prefix.
            val modifier =
                if (hasModifier) amount[0] else 'e'
            val value = MathUtils.clampInt(0, 100, MathUtils.toInt(
                if (hasModifier)
                    amount.substring(1)
                else
                    amount
            ))

            if (filter.equals("alpha", true)) {
                // Add and remove work in raw 0..255 alpha units, so "a50" on alpha 230 caps at
                // 255. Absolute mode scales the percent, so 50 gives 127.5, which rounds to 128.
                val alpha = when {
                    modifier == 'a' -> MathUtils.clampInt(0, 255, Color.alpha(colorInt) + value)
                    modifier == 'r' -> MathUtils.clampInt(0, 255, Color.alpha(colorInt) - value)
                    else -> (value * 2.55f).roundToInt()
                }

                return UnitHelper.convertToARGB(
                    Color.argb(alpha, Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt))
                )
            }

            if (filter.equals("sat", true)) {
                // Saturation in hsv[1] is 0..1, but add and remove work in percent. For example,
                // 0.6 with "a50" gives 110, which clamps to 100 and becomes 1.0. The original
                // alpha is passed back in.
                android.graphics.Color.colorToHSV(colorInt, hsv)
                if (modifier == 'a') {
                    hsv[1] = MathUtils.clampFloat(0f, 100f, hsv[1] * 100 + value) / 100
                } else if (modifier == 'r') {
                    hsv[1] = MathUtils.clampFloat(0f, 100f, hsv[1] * 100 - value) / 100
                } else {
                    hsv[1] = value / 100f
                }
                return UnitHelper.convertToARGB(android.graphics.Color.HSVToColor(Color.alpha(colorInt), hsv))
            }

            if (filter.equals("lum", true)) {
                // Same steps as sat but on hsv[2], the HSV value channel, so an absolute 0 yields
                // black at the original alpha.
                android.graphics.Color.colorToHSV(colorInt, hsv)
                if (modifier == 'a') {
                    hsv[2] = MathUtils.clampFloat(0f, 100f, hsv[2] * 100 + value) / 100
                } else if (modifier == 'r') {
                    hsv[2] = MathUtils.clampFloat(0f, 100f, hsv[2] * 100 - value) / 100
                } else {
                    hsv[2] = value / 100f
                }
                return UnitHelper.convertToARGB(android.graphics.Color.HSVToColor(Color.alpha(colorInt), hsv))
            }

            // Reached for any unmatched filter word, which is parsed as the second color with
            // Color.BLACK as the default.
            val endColor = UnitHelper.parseColorOrDefault(filter, Color.BLACK)
            return UnitHelper.convertToARGB(blend(colorInt, endColor, value))
        } catch (ex: NumberFormatException) {
            throw FunctionException("Invalid type of arguments: ${ex.message}")
        } catch (ex: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }
    }

    override fun getIconRes(): Int = R.drawable.ic_function_ce
}
