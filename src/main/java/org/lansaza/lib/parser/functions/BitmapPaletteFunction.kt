/*
 * Implements the bp parser function. It loads the bitmap named by its second argument, builds a
 * color palette from it, and returns the swatch color chosen by the mode argument. If no color
 * results, it returns the optional default text instead. evaluate reads the arguments and requests
 * the palette through RequestManager. reportError sends loading errors back into the same
 * ParserState, and the companion's findColor turns the mode string into a swatch value. Argument
 * and loading failures become FunctionException, while a missing palette or color falls through to
 * the default.
 */
package org.lansaza.lib.parser.functions

import androidx.palette.graphics.Palette
import java.util.NoSuchElementException
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.content.request.RequestManager
import org.lansaza.lib.extensions.ColorExtensions
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.utils.UnitHelper
import cf.AppResources.DrawableResources
import cf.AppResources.StringResources

/**
 * Returns a palette color for a given bitmap
 */
class BitmapPaletteFunction : DocumentedFunction(
        "bp", // NON-NLS
        StringResources.function_bitmappalette_title,
        StringResources.function_bitmappalette_desc,
        2,
        3) {

    /**
     * Arguments are registered in the positional order evaluate reads them: mode, bitmap, then the
     * optional default. Each example is a mode followed by a bitmap argument, and every mode used
     * here has a matching branch in findColor.
     */
    init {
        addArgument(ArgType.OPTION, "mode", StringResources.function_bitmappalette_arg_mode, false)
        addArgument(ArgType.OPTION, "bitmap", StringResources.function_bitmappalette_arg_bitmap, false)
        addArgument(ArgType.OPTION, "default", StringResources.function_bitmappalette_arg_default, true)
        addFunctionExample("muted, mi(cover)", StringResources.function_bitmappalette_example_muted) // NON-NLS
        addFunctionExample("vibrant, mi(cover)", StringResources.function_bitmappalette_example_vibrant) // NON-NLS
        addFunctionExample("dominant, mi(cover)", StringResources.function_bitmappalette_example_dominant) // NON-NLS
        addFunctionExample("mutedbc, mi(cover)", StringResources.function_bitmappalette_example_mutedbc) // NON-NLS
        addFunctionExample("vibrantbc, mi(cover)", StringResources.function_bitmappalette_example_vibrantbc) // NON-NLS
        addFunctionExample("mutedtc, mi(cover)", StringResources.function_bitmappalette_example_mutedtc) // NON-NLS
        addFunctionExample("vibranttc, mi(cover)", StringResources.function_bitmappalette_example_vibranttc) // NON-NLS
        addFunctionExample("dmuted, mi(cover)", StringResources.function_bitmappalette_example_dmuted) // NON-NLS
        addFunctionExample("dvibrant, mi(cover)", StringResources.function_bitmappalette_example_dvibrant) // NON-NLS
        addFunctionExample("dmutedbc, mi(cover)", StringResources.function_bitmappalette_example_dmutedbc) // NON-NLS
        addFunctionExample("dvibrantbc, mi(cover)", StringResources.function_bitmappalette_example_dvibrantbc) // NON-NLS
        addFunctionExample("dmutedtc, mi(cover)", StringResources.function_bitmappalette_example_dmutedtc) // NON-NLS
        addFunctionExample("dvibranttc, mi(cover)", StringResources.function_bitmappalette_example_dvibranttc) // NON-NLS
        addFunctionExample("lmuted, mi(cover)", StringResources.function_bitmappalette_example_lmuted) // NON-NLS
        addFunctionExample("lvibrant, mi(cover)", StringResources.function_bitmappalette_example_lvibrant) // NON-NLS
        addFunctionExample("lmutedbc, mi(cover)", StringResources.function_bitmappalette_example_lmutedbc) // NON-NLS
        addFunctionExample("lvibrantbc, mi(cover)", StringResources.function_bitmappalette_example_lvibrantbc) // NON-NLS
        addFunctionExample("lmutedtc, mi(cover)", StringResources.function_bitmappalette_example_lmutedtc) // NON-NLS
        addFunctionExample("lvibranttc, mi(cover)", StringResources.function_bitmappalette_example_lvibranttc) // NON-NLS
        addFunctionExample("dominanttc, mi(cover)", StringResources.function_bitmappalette_example_dominanttc) // NON-NLS
        // The mode text here is dominantbc; findColor also accepts dominantbtc for the same body
        // text color.
        addFunctionExample("dominantbc, mi(cover)", StringResources.function_bitmappalette_example_dominantbtc) // NON-NLS
    }

    /**
     * Passed to the palette request as its listener, so failures reported by the loader are
     * recorded on the ParserState evaluating this call.
     */
    private fun reportError(k: ParserState, e: Exception) {
        k.addError(e)
    }

    public override fun evaluate(args: Iterator<Any>, k: ParserState): Any {
        // Both start empty: without a third argument the fallback is an empty string, and palette
        // stays null when the bitmap argument is blank.
        var mode: String? = ""
        var defValue: String? = ""
        var palette: Palette? = null
        try {
            // Registered before any argument is read, so the bitmap update flag is recorded even
            // when argument parsing later throws.
            if (k.isTrackingUpdates()) {
                k.addUpdateFlags(UpdateFlags.UPDATE_ANY_BITMAP)
            }
            mode = nextSanitizedString(args)

            // Trimmed of leading and trailing characters up to and including space, so a
            // whitespace-only value counts as empty and skips the palette request.
            val bmp = args.next().toString().trim { it <= ' ' }

            if (args.hasNext()) {
                defValue = nextSanitizedString(args)
            }

            if (!StringUtils.isEmpty(bmp)) {
                // The image is sampled at size 1 but capped at 1024 by 1024 with its aspect ratio
                // kept. Loading is disabled whenever the local state flag is set, and palette
                // takes whatever getOutput yields, which may be null.
                palette = RequestManager.paletteBuilder(bmp)
                        .setPrimarySource(bmp)
                        .setContext(k.getRenderContext())
                        .addParams(UpdateFlags.UPDATE_ANY_BITMAP)
                        .setSampleSize(1)
                        .setMaxWidth(1024)
                        .setMaxHeight(1024)
                        .setKeepAspect(true)
                        .setListener { reportError(k, it) }
                        .setDisableLoad(k.getFlag(ParserState.FLAG_STATE_LOCAL) != null)
                        .submit(k.getAppContext())
                        .getOutput(k.getAppContext())
            }
        } catch (e: NumberFormatException) {
            throw FunctionException("Invalid type of arguments: ${e.message}")
        } catch (e: NoSuchElementException) {
            // Raised when args runs out, for example when only the mode is given and reading the
            // bitmap argument fails.
            throw FunctionException("Invalid number of arguments")
        } catch (e: NullPointerException) {
            throw FunctionException("Bitmap not found or not loaded")
        }


        if (palette != null) {
            try {
                val colorInt: Int

                colorInt = findColor(palette, mode)

                // findColor returns 0 for an unknown mode or an absent swatch, so 0 means no
                // color. Any exception during lookup or conversion also falls through to the
                // default.
                if (colorInt != 0) {
                    return UnitHelper.convertToARGB(colorInt)
                }
            } catch (e: Exception) {
                // Falls back to the default value
            }
        }

        // A blank bitmap, a null palette or no matching swatch all end here, returning the default
        // argument or an empty string.
        return defValue!!
    }

    override fun getIconRes(): Int {
        return DrawableResources.ic_function_bp
    }

    companion object PaletteSwatchResolver {

        /**
         * Modes are compared exactly as given, with no case folding here. Plain vibrant and muted
         * fall back to the dominant swatch when their own is missing, while the light, dark and
         * text-color variants have no fallback. For example, with no vibrant swatch, vibrant
         * yields the dominant rgb, but vibrantbc yields null and so 0.
         */
        private fun findColor(palette: Palette?, mode: String?): Int {
            var argb: Int? = null
            when (mode) {
                "dominant" -> argb = palette?.dominantSwatch?.rgb
                "vibrant" -> argb = palette?.vibrantSwatch?.rgb ?: palette?.dominantSwatch?.rgb
                "muted" -> argb = palette?.mutedSwatch?.rgb ?: palette?.dominantSwatch?.rgb
                "lvibrant" -> argb = palette?.lightVibrantSwatch?.rgb
                "dvibrant" -> argb = palette?.darkVibrantSwatch?.rgb
                "lmuted" -> argb = palette?.lightMutedSwatch?.rgb
                "dmuted" -> argb = palette?.darkMutedSwatch?.rgb
                "dominantbc", "dominantbtc" -> argb = palette?.dominantSwatch?.bodyTextColor
                "vibrantbc" -> argb = palette?.vibrantSwatch?.bodyTextColor
                "mutedbc" -> argb = palette?.mutedSwatch?.bodyTextColor
                "lvibrantbc" -> argb = palette?.lightVibrantSwatch?.bodyTextColor
                "dvibrantbc" -> argb = palette?.darkVibrantSwatch?.bodyTextColor
                "lmutedbc" -> argb = palette?.lightMutedSwatch?.bodyTextColor
                "dmutedbc" -> argb = palette?.darkMutedSwatch?.bodyTextColor
                "dominanttc" -> argb = palette?.dominantSwatch?.titleTextColor
                "vibranttc" -> argb = palette?.vibrantSwatch?.titleTextColor
                "mutedtc" -> argb = palette?.mutedSwatch?.titleTextColor
                "lvibranttc" -> argb = palette?.lightVibrantSwatch?.titleTextColor
                "dvibranttc" -> argb = palette?.darkVibrantSwatch?.titleTextColor
                "lmutedtc" -> argb = palette?.lightMutedSwatch?.titleTextColor
                "dmutedtc" -> argb = palette?.darkMutedSwatch?.titleTextColor
            }

            // A found color goes through applyAlpha with 255; null becomes 0, which evaluate
            // treats as no color.
            return if (argb != null) {
                ColorExtensions.applyAlpha(argb, 255)
            } else 0

        }

    }
}
