/*
 * Supplies Material color shades and wallpaper colors, taking them from the system when
 * BuildEnv.isNotWatchface() is true and, on watchface builds, from JSON strings saved earlier.
 * SystemColorsConfig holds two in-memory caches that getWallpaperColors and getMaterialColor fill
 * lazily. On legacy variants each fill is also saved with setString under a fixed key, and
 * watchface builds read it back with getString under the same key. When no system or stored value
 * exists, getMaterialColor darkens a wallpaper-based or gray base color with adjustLuminance. The
 * companion holds the shade table, the resource lookup, the system fetch and the Gson-serialized
 * data types.
 */
package org.lansaza.config

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import com.google.android.material.color.DynamicColors
import com.google.gson.annotations.SerializedName
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.closestValue
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.LazyWithArg
import org.lansaza.lib.utils.parseOrNull
import org.lansaza.lib.utils.toJsonAny

class SystemColorsConfig private constructor(context: Context) : CachedLocalConfig(context, true) {

    // Cache for wallpaper colors, it is a quite expensive lookup
    private var wallpaperColors: WallpaperColorsCompat? = null
    // Cache for material colors, generated from wallpaper colors
    private var materialColors: MutableMap<String, Int>? = null

    /**
     * Clears the caches only on watchface builds, so the next getter call re-reads the persisted
     * JSON instead of keeping stale values.
     */
    override fun reload() {
        if (!BuildEnv.isNotWatchface()) {
            wallpaperColors = null
            materialColors = null
        }
    }

    /**
     * The opposite build condition to reload: on non-watchface builds it drops the caches so the
     * next getter call queries WallpaperManager and the dynamic-color theme again.
     */
    fun clearCachesIfEnabled() {
        if (BuildEnv.isNotWatchface()) {
            wallpaperColors = null
            materialColors = null
        }
    }

    /**
     * Obtain a specific material shade for a palette. The requested shade is mapped to the
     * closest value in [SHADES].
     */
    @ColorInt
    @Synchronized
    fun getMaterialColor(palette: MaterialPalette, shade: Int, legacyColors: WallpaperColorsCompat): Int {
        // Snaps the request to one of the 13 SHADES so it matches a cache key; the raw shade is
        // still what the gray or wallpaper fallback at the end uses.
        val closestShade = SHADES.closestValue(shade)
        val colorKey = MaterialColor(palette, closestShade)
        // Material 3 colors are cached and, on legacy variants, also persisted
        if (BuildEnv.isNotWatchface() && DynamicColors.isDynamicColorAvailable()) {
            // A hit returns at once; the whole table is rebuilt only when the map is null or lacks
            // this key.
            materialColors?.get(colorKey.key)?.let { return it }
            // Not in cache, build it...
            val start = System.currentTimeMillis()
            // Dynamic system colors are resolved through a context wrapped with the Material 3
            // dynamic-colors overlay, so getColor returns the current wallpaper-derived values.
            val themedContext = DynamicColors.wrapContextIfAvailable(
                context,
                AppResources.Style.ThemeOverlay_Material3_DynamicColors_DayNight
            )
            // Builds every palette and shade pair, 5 x 13 = 65 entries: index i picks the palette
            // from i / 13 and the shade from i % 13, e.g. i = 14 gives ACCENT2 with shade 10.
            val map = MutableList(
                MaterialPalette.values().size * SHADES.size
            ) { i ->
                val curPalette = MaterialPalette.values()[i / SHADES.size]
                val curShade = SHADES[i % SHADES.size]
                MaterialColor(curPalette, curShade) to themedContext.getColor(
                    getColorResource(curPalette, curShade)
                )
            }.toMap()
            // Keys become MaterialColor.key strings so the cache has the same shape as the
            // persisted MaterialColorsCache and can be serialized.
            materialColors = map.map { entry -> entry.key.key to entry.value }.toMap().toMutableMap()
            // Cache materialColors (if legacy variant)
            if (BuildEnv.isLegacyVariant()) {
                // Only legacy variants persist the table; watchface builds can only read what was
                // saved here.
                materialColors?.let { setString(MATERIAL_COLORS_KEY, MaterialColorsCache(it).toJsonAny()) }
            }
            AppLog.info(logTag(), "Reloaded Material colors ${System.currentTimeMillis() - start}ms")
            // getValue cannot miss, since colorKey uses a shade from SHADES and the map holds
            // every pair.
            return map.getValue(colorKey)
        } else if (!BuildEnv.isNotWatchface()) {
            // For watchfaces, we try to load it from cache
            if (materialColors == null) {
                // Missing or unparseable JSON leaves an empty map rather than null, so later calls
                // skip re-parsing and go straight to the fallback.
                materialColors = getString(MATERIAL_COLORS_KEY)
                    ?.parseOrNull<MaterialColorsCache>()?.colors?.toMutableMap() ?: mutableMapOf()
            }
            materialColors?.get(colorKey.key)?.let { return it }
        }

        // As a fallback, we generate from wallpaper colors
        val baseColor = when (palette) {
            // Also reached on non-watchface builds without dynamic colors; accent palettes use the
            // caller's wallpaper colors, which are 0 when unknown.
            MaterialPalette.ACCENT1 -> legacyColors.primaryColor
            MaterialPalette.ACCENT2 -> legacyColors.secondaryColor
            MaterialPalette.ACCENT3 -> legacyColors.tertiaryColor
            // Neutral palettes have no wallpaper source and use fixed grays.
            MaterialPalette.NEUTRAL1 -> Color.GRAY
            MaterialPalette.NEUTRAL2 -> Color.DKGRAY
        }
        // Scales HSV value by 1 - shade/1000: shade 300 gives 0.7, shade 0 keeps the color and
        // shade 1000 gives black; shades above 1000 clamp to 0 in adjustLuminance.
        return adjustLuminance(baseColor, 1f - shade * 0.001f)
    }

    /**
     * Returns wallpaper colors
     */
    @Synchronized
    fun getWallpaperColors(): WallpaperColorsCompat {
        // Only a null cache triggers work, so a fetched or parsed value is reused until reload or
        // clearCachesIfEnabled clears it.
        if (wallpaperColors == null) {
            if (BuildEnv.isNotWatchface()) {
                // fetchWallpaperColors never returns null, so after this line the cache is always
                // set on non-watchface builds.
                wallpaperColors = fetchWallpaperColors(context)
                // Cache wallpaperColors (if legacy variant)
                if (BuildEnv.isLegacyVariant()) {
                    wallpaperColors?.let {
                        AppLog.info(logTag(), "Persisting wallpaper colors")
                        // Saved as Gson JSON using the WallpaperColorsCompat @SerializedName keys,
                        // which the watchface branch parses back.
                        setString(WALLPAPER_COLORS_KEY, it.toJsonAny())
                    }
                }
            } else {
                // For watchfaces, we try to load it from cache
                getString(WALLPAPER_COLORS_KEY)
                    .nullIfEmpty()
                    ?.parseOrNull<WallpaperColorsCompat>()?.let {
                        // Set only on a successful parse; otherwise the cache stays null and the
                        // next call tries storage again.
                        wallpaperColors = it
                    }
            }
        }
        // The all-zero default is returned but not cached, so a later call can still pick up saved
        // colors.
        return wallpaperColors ?: WallpaperColorsCompat()
    }


    @Suppress("TooManyFunctions")
    companion object : LazyWithArg<SystemColorsConfig, Context>(::SystemColorsConfig) {
        private const val SCHEMA_VERSION = 2

        /**
         * Storage keys shared between the persisting and reading branches; renaming one orphans
         * previously saved data.
         */
        private const val WALLPAPER_COLORS_KEY = "wallpaper_colors"
        private const val MATERIAL_COLORS_KEY = "material_colors"

        /**
         * Ascending shade steps; getColorResource buckets and MaterialColor keys assume exactly
         * these values.
         */
        private val SHADES = listOf(
            0, 10, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000
        )

        /**
         * Needs API 31, where the system_accent and system_neutral color resources exist.
         */
        @RequiresApi(31)
        @ColorRes
        @Suppress("ComplexMethod")
        fun getColorResource(palette: MaterialPalette, shade: Int):
            Int = when (palette) {
            // Each branch rounds a shade up to the next listed step, e.g. 250 maps to _300 and
            // anything above 900 to _1000; the same ladder repeats for all five palettes.
            MaterialPalette.ACCENT1 -> when {
                shade == 0 -> android.R.color.system_accent1_0
                shade <= 10 -> android.R.color.system_accent1_10
                shade <= 50 -> android.R.color.system_accent1_50
                shade <= 100 -> android.R.color.system_accent1_100
                shade <= 200 -> android.R.color.system_accent1_200
                shade <= 300 -> android.R.color.system_accent1_300
                shade <= 400 -> android.R.color.system_accent1_400
                shade <= 500 -> android.R.color.system_accent1_500
                shade <= 600 -> android.R.color.system_accent1_600
                shade <= 700 -> android.R.color.system_accent1_700
                shade <= 800 -> android.R.color.system_accent1_800
                shade <= 900 -> android.R.color.system_accent1_900
                else -> android.R.color.system_accent1_1000
            }
            MaterialPalette.ACCENT2 -> when {
                shade == 0 -> android.R.color.system_accent2_0
                shade <= 10 -> android.R.color.system_accent2_10
                shade <= 50 -> android.R.color.system_accent2_50
                shade <= 100 -> android.R.color.system_accent2_100
                shade <= 200 -> android.R.color.system_accent2_200
                shade <= 300 -> android.R.color.system_accent2_300
                shade <= 400 -> android.R.color.system_accent2_400
                shade <= 500 -> android.R.color.system_accent2_500
                shade <= 600 -> android.R.color.system_accent2_600
                shade <= 700 -> android.R.color.system_accent2_700
                shade <= 800 -> android.R.color.system_accent2_800
                shade <= 900 -> android.R.color.system_accent2_900
                else -> android.R.color.system_accent2_1000
            }
            MaterialPalette.ACCENT3 -> when {
                shade == 0 -> android.R.color.system_accent3_0
                shade <= 10 -> android.R.color.system_accent3_10
                shade <= 50 -> android.R.color.system_accent3_50
                shade <= 100 -> android.R.color.system_accent3_100
                shade <= 200 -> android.R.color.system_accent3_200
                shade <= 300 -> android.R.color.system_accent3_300
                shade <= 400 -> android.R.color.system_accent3_400
                shade <= 500 -> android.R.color.system_accent3_500
                shade <= 600 -> android.R.color.system_accent3_600
                shade <= 700 -> android.R.color.system_accent3_700
                shade <= 800 -> android.R.color.system_accent3_800
                shade <= 900 -> android.R.color.system_accent3_900
                else -> android.R.color.system_accent3_1000
            }
            MaterialPalette.NEUTRAL1 -> when {
                shade == 0 -> android.R.color.system_neutral1_0
                shade <= 10 -> android.R.color.system_neutral1_10
                shade <= 50 -> android.R.color.system_neutral1_50
                shade <= 100 -> android.R.color.system_neutral1_100
                shade <= 200 -> android.R.color.system_neutral1_200
                shade <= 300 -> android.R.color.system_neutral1_300
                shade <= 400 -> android.R.color.system_neutral1_400
                shade <= 500 -> android.R.color.system_neutral1_500
                shade <= 600 -> android.R.color.system_neutral1_600
                shade <= 700 -> android.R.color.system_neutral1_700
                shade <= 800 -> android.R.color.system_neutral1_800
                shade <= 900 -> android.R.color.system_neutral1_900
                else -> android.R.color.system_neutral1_1000
            }
            MaterialPalette.NEUTRAL2 -> when {
                shade == 0 -> android.R.color.system_neutral2_0
                shade <= 10 -> android.R.color.system_neutral2_10
                shade <= 50 -> android.R.color.system_neutral2_50
                shade <= 100 -> android.R.color.system_neutral2_100
                shade <= 200 -> android.R.color.system_neutral2_200
                shade <= 300 -> android.R.color.system_neutral2_300
                shade <= 400 -> android.R.color.system_neutral2_400
                shade <= 500 -> android.R.color.system_neutral2_500
                shade <= 600 -> android.R.color.system_neutral2_600
                shade <= 700 -> android.R.color.system_neutral2_700
                shade <= 800 -> android.R.color.system_neutral2_800
                shade <= 900 -> android.R.color.system_neutral2_900
                else -> android.R.color.system_neutral2_1000
            }

        }

        /**
         * Returns a default all-zero WallpaperColorsCompat on watchface builds, below API 27 or
         * when the system reports no wallpaper colors.
         */
        @Suppress("NestedBlockDepth")
        fun fetchWallpaperColors(context: Context): WallpaperColorsCompat {
            val color = WallpaperColorsCompat()
            if (BuildEnv.isNotWatchface()) {
                if (Build.VERSION.SDK_INT >= 27) {
                    val wallManager = WallpaperManager.getInstance(context)
                    // Only the system wallpaper (FLAG_SYSTEM) is read, not the lock screen.
                    val wallColors = wallManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
                    if (wallColors != null) {
                        color.primaryColor = wallColors.primaryColor.toArgb()
                        // Secondary and tertiary colors may be absent and then stay 0.
                        color.secondaryColor = wallColors.secondaryColor?.toArgb() ?: 0
                        color.tertiaryColor = wallColors.tertiaryColor?.toArgb() ?: 0
                        // getColorHints is a hidden method
                        try {
                            // Read by reflection on WallpaperColors; any failure is logged and
                            // prefersDarkTheme keeps its false default.
                            val colorHint = WallpaperColors::class.java.getMethod("getColorHints")
                                .invoke(wallColors) as Int
                            // Bit 0x2 of the hint flags alone decides prefersDarkTheme.
                            color.prefersDarkTheme = (colorHint and 0x2) == 0x2
                        } catch (e: Exception) {
                            AppLog.warnWithCause(
                                SystemColorsConfig.logTag(),
                                "Unable to get hints from wp colors", e
                            )
                        }
                    }
                }
            }
            return color
        }

        /**
         * Darkens a color by a given ratio.
         *
         * @param luminance The luminance factor of the color [0..1]
         */
        @ColorInt
        @Suppress("MagicNumber")
        fun adjustLuminance(@ColorInt color: Int, luminance: Float): Int {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            // Only the HSV value channel changes; hue and saturation stay, e.g. V 0.8 with
            // luminance 0.5 becomes 0.4, and out-of-range factors clamp to 0..1.
            hsv[2] *= luminance.coerceIn(0f, 1f)
            // HSVToColor(float[]) returns an opaque color, so any alpha in the input is dropped.
            return Color.HSVToColor(hsv)
        }

        /**
         * Mutable so fetchWallpaperColors can fill fields one by one; zero defaults double as the
         * "unknown" value.
         */
        data class WallpaperColorsCompat(
            @SerializedName("primary_color")
            @ColorInt
            var primaryColor: Int = 0,

            @SerializedName("secondary_color")
            @ColorInt
            var secondaryColor: Int = 0,

            @SerializedName("tertiary_color")
            @ColorInt
            var tertiaryColor: Int = 0,

            @SerializedName("prefers_dark_theme")
            var prefersDarkTheme: Boolean = false
        )

        data class MaterialColor(
            val palette: MaterialPalette,
            val shade: Int
        ) {
            /**
             * Built from the enum ordinal, e.g. ACCENT2 shade 500 gives "1_500"; reordering
             * MaterialPalette would make saved keys point at other palettes.
             */
            val key = "${palette.ordinal}_$shade"
        }

        /**
         * Wraps the string-keyed map so it serializes as a JSON object under "colors".
         */
        data class MaterialColorsCache(
            @SerializedName("colors")
            val colors: Map<String, Int>
        )

        /**
         * Order matters: it drives table building in getMaterialColor and the ordinal in
         * MaterialColor.key.
         */
        enum class MaterialPalette {
            ACCENT1,
            ACCENT2,
            ACCENT3,
            NEUTRAL1,
            NEUTRAL2;
        }
    }
}
