/*
 * Evaluates the "si" template function, which takes a key and sometimes one more argument, and
 * returns one piece of device, system or layout information for that key. The init block registers
 * the "type" argument and the documented examples. evaluate normalises the key, adds refresh flags
 * to the ParserState when running in preview, then dispatches in one when over the companion's key
 * constants. The values come from the settings and volume brokers, Build fields, the screen state,
 * the render module tree, package and launcher helpers, and Settings.System. An argument iterator
 * that runs out is reported as a FunctionException.
 */
package org.lansaza.lib.parser.functions

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import cf.R
import java.util.EnumSet
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.lansaza.config.BuildEnv
import org.lansaza.config.SystemColorsConfig
import org.lansaza.lib.AppContext
import org.lansaza.lib.KContext
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationMode
import org.lansaza.lib.brokers.RingerMode
import org.lansaza.lib.brokers.SystemBroker
import org.lansaza.lib.brokers.VolumeBroker
import org.lansaza.lib.extensions.toHexString
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.options.VolumeStream
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.utils.DeviceStateUtils
import org.lansaza.lib.utils.LauncherProxyHelper
import org.lansaza.lib.utils.NextAlarmUtils
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ScreenMetrics

/**
 * Function that provides SYSTEM information.
 */
class SystemInfoFunction : DocumentedFunction("si", R.string.function_system_title, R.string.function_system_desc, 1, 2) {

    /**
     * Examples are registered one call at a time below. Raw examples embed the key inside other
     * template functions such as df and tf, while function examples supply only the argument text
     * placed inside si(...).
     */
    init {
        addArgument(DocumentedFunction.ArgType.OPTION, "type", R.string.function_system_arg_param, false)

        // The alarm date value is passed to df together with a format pattern, so the alarm is
        // shown as a formatted date rather than as a raw value.
        addRawExample("\$df(\"EEE hh:mma\", si($ALARM_DATE_KEY))\$", R.string.function_system_example_alarmd)
        addFunctionExample(ALARM_TIME_KEY, R.string.function_system_example_alarmt)
        addFunctionExample(ALARM_ON_KEY, R.string.function_system_example_alarmon)
        addRawExample("Next alarm \$tf(si($ALARM_DATE_KEY))\$", R.string.function_system_example_alarmdt)

        addFunctionExample(LANDSCAPE_KEY, R.string.function_system_example_landscape)

        // Watch builds document the ambient key and other builds document the locked key. evaluate
        // treats both keys the same, returning 1 when the INTERACTIVE render flag is absent.
        if (BuildEnv.isWatchVariant()) {
            addFunctionExample(AMBIENT_KEY, R.string.function_system_example_ambient)
        } else {
            addFunctionExample(LOCKED_KEY, R.string.function_system_example_locked)
        }

        // Every LocationMode constant is passed along with this example, which lists the values
        // that the lmode key can return.
        addEnumExample("\$si($LMODE_KEY)\$",
                R.string.function_system_example_lmode, EnumSet.allOf(LocationMode::class.java))

        // Uptime is built as the difference of two df(S) calls, one on the current time and one on
        // the DateTime returned for the boot key, and the result is then formatted by tf.
        addRawExample("Uptime: \$tf(" +
                "df(S) - " +
                "df(S, si($BOOT_KEY))" +
                ")\$", R.string.function_system_example_uptime)

        // The screen page examples are only listed when the environment type reports animations.
        if (AppContext.getEnvType().hasAnimations()) {
            addFunctionExample(SCREEN_KEY, R.string.function_system_example_screen)
            addFunctionExample(SCREEN_COUNT_KEY, R.string.function_system_example_screenc)
        }

        addFunctionExample(VOLUME_RINGER_KEY, R.string.function_system_example_volr)
        addFunctionExample(VOLUME_ALARM_KEY, R.string.function_system_example_vola)
        addEnumExample("\$si($RINGER_KEY)\$",
                R.string.function_system_example_ringer, EnumSet.allOf(RingerMode::class.java))
        addFunctionExample(DARK_MODE_KEY, R.string.function_system_example_dark_theme)
        addFunctionExample(DARK_WP_KEY, R.string.function_system_example_dark_wp)
        addFunctionExample(POWER_SAVE_KEY, R.string.function_system_example_powersave)
        addFunctionExample(WP_COLOR1_KEY, R.string.function_system_example_wallpaper_color_1)
        addFunctionExample(WP_COLOR2_KEY, R.string.function_system_example_wallpaper_color_2)
        addFunctionExample(RENDER_WIDTH_KEY, R.string.function_system_example_rwidth)
        addFunctionExample(RENDER_HEIGHT_KEY, R.string.function_system_example_rheight)
        addFunctionExample(RATIO_KEY, R.string.function_system_example_rratio)
        addFunctionExample(MODEL_KEY, R.string.function_system_example_model)
        addFunctionExample(MANUFACTURER_KEY, R.string.function_system_example_manufacturer)
        addFunctionExample(BUILD_KEY, R.string.function_system_example_build)
        addFunctionExample(ANDROID_VERSION_KEY, R.string.function_system_example_aver)

        addFunctionExample(MINDEX_KEY, R.string.function_system_example_mindex)
        addFunctionExample(MCOUNT_KEY, R.string.function_system_example_mcount)
        // The extra argument 1 makes mindex climb one level up the module tree before it reads the
        // index.
        addFunctionExample("$MINDEX_KEY, 1", R.string.function_system_example_mindex2)

        addFunctionExample(LAUNCHER_NAME_KEY, R.string.function_system_example_lnchname)
        addFunctionExample(LAUNCHER_PACKAGE_KEY, R.string.function_system_example_lnchpkg)
        // The package argument is itself a nested si call, so the example shows the current
        // launcher's app name.
        addFunctionExample("$PKG_NAME_KEY, si($LAUNCHER_PACKAGE_KEY)", R.string.function_system_example_pkgname)
        addFunctionExample(PKG_VERSION_KEY, R.string.function_system_example_pkgver)
        addFunctionExample("$PKG_VERSION_NUM_KEY, si($LAUNCHER_PACKAGE_KEY)", R.string.function_system_example_pkgvern)
        // Android SYSTEM
        addRawExample("\$si($SYSTEM_KEY, screen_brightness)\$", R.string.function_system_example_sbright)

        addFunctionExample(SCREEN_WIDTH_KEY, R.string.function_system_example_swidth)
        addFunctionExample(SCREEN_HEIGHT_KEY, R.string.function_system_example_sheight)
        addFunctionExample(SCREEN_DPI_KEY, R.string.function_system_example_sdpi)
        addFunctionExample(SCREEN_DENSITY_KEY, R.string.function_system_example_sdensity)
        addFunctionExample(SCREEN_KPI_KEY, R.string.function_system_example_skpi)

        addFunctionExample(WP_ZOOMED_KEY, R.string.function_system_example_wpzoomed)

        // The number after the palette key is a shade amount from 0 to 100, which evaluate turns
        // into a palette tone.
        addFunctionExample("$SYS_ACCENT1_KEY, 50", R.string.function_system_example_sysc1)
        addFunctionExample("$SYS_ACCENT2_KEY, 80", R.string.function_system_example_sysc2)
        addFunctionExample("$SYS_NEUTRAL1_KEY, 20", R.string.function_system_example_sysc3)

    }

    @SuppressLint("DefaultLocale")
    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<*>, c: ParserState): Any? {
        // The kContext supplies the screen state, the module tree, the current time and the unit
        // conversion, while appContext is the Android Context used by the brokers and helpers.
        val kContext = c.kContext
        val screenState = kContext.screenState
        val context = c.appContext

        try {
            // trim drops every leading or trailing character up to and including space, control
            // characters as well, and lowercase lets "LAND" match the all-lowercase constant
            // "land". A null argument becomes the text "null" and falls through to the
            // invalid-parameter error.
            val name = arguments.next().toString().trim { it <= ' ' }.lowercase()

            // Add flags if running in preview
            if (c.isPreview) {
                // In preview, each key adds the flags or update flags that its value depends on.
                // Keys not listed here add nothing at this point, although mindex, mcount, land
                // and boot add their own flags inside their branches below.
                when (name) {
                    ALARM_DATE_KEY,
                    ALARM_TIME_KEY,
                    ALARM_ON_KEY,
                    LMODE_KEY -> {
                        // The alarm and location-mode keys receive both of these flags, while the
                        // locked and ambient keys share only the second one.
                        c.addFlags(8388608L)
                        c.addFlags(524288L)
                    }

                    LOCKED_KEY,
                    AMBIENT_KEY -> c.addFlags(524288L)

                    SCREEN_KEY,
                    SCREEN_COUNT_KEY,
                    SCREEN_Y_KEY,
                    SCREEN_Y_COUNT_KEY,
                    RATIO_KEY -> c.addFlags(262144L)

                    VOLUME_ALARM_KEY,
                    VOLUME_RINGER_KEY,
                    RINGER_KEY ->
                        c.addUpdateFlag(UpdateFlags.VOLUME)

                    WP_COLOR1_KEY,
                    WP_COLOR2_KEY,
                    WP_ZOOMED_KEY,
                    SYS_ACCENT1_KEY,
                    SYS_ACCENT2_KEY,
                    SYS_ACCENT3_KEY,
                    SYS_NEUTRAL1_KEY,
                    SYS_NEUTRAL2_KEY,
                    DARK_MODE_KEY ->
                        c.addUpdateFlag(UpdateFlags.SYSTEM_COLORS)
                }
            }

            // Some branches use an explicit return; this exits evaluate with the same value the
            // when expression would produce. Results come back as different types: Int, String,
            // Float-like values, DateTime or broker values.
            return when (name) {
                ALARM_DATE_KEY -> {
                    getSystemBroker(context)
                    return NextAlarmUtils.getNextAlarm(context)
                }

                ALARM_TIME_KEY -> {
                    getSystemBroker(context)
                    return NextAlarmUtils.getNextAlarmText(context)
                }

                ALARM_ON_KEY -> {
                    getSystemBroker(context)
                    // The result is the text "1" or "0", chosen by whether hasDigits accepts the
                    // next alarm text. The locked and land keys return the numbers 1 and 0
                    // instead.
                    return if (NextAlarmUtils.hasDigits(NextAlarmUtils.getNextAlarmText(context))) "1" else "0"
                }

                LMODE_KEY -> getSystemBroker(context).getCurrentLocationMode()
                VOLUME_ALARM_KEY -> getVolumeBroker(
                    context
                ).getStreamVolume(VolumeStream.ALARM.mainStreamType)

                VOLUME_RINGER_KEY -> getVolumeBroker(
                    context
                ).getStreamVolume(VolumeStream.RINGER.mainStreamType)

                RINGER_KEY -> getVolumeBroker(context).ringerMode
                DARK_MODE_KEY -> return if (getSystemBroker(context).isSystemDarkMode) "1" else "0"
                DARK_WP_KEY -> return if (getSystemBroker(context).isPaletteDark) "1" else "0"
                // The aspect ratio has no unit, so it is returned without any pixel scaling.
                RATIO_KEY -> screenState.aspectRatio
                MANUFACTURER_KEY -> Build.MANUFACTURER
                MODEL_KEY -> Build.MODEL
                BUILD_KEY -> Build.DISPLAY
                ANDROID_VERSION_KEY -> Build.VERSION.RELEASE
                POWER_SAVE_KEY -> if (DeviceStateUtils.isPowerSaveMode(context)) "1" else "0"
                // An optional second argument gives the number of levels to climb from the module
                // at path "/.". The walk stops early at a null parent, and a zero or negative
                // count leaves the start module in place. For example, with 2 levels and a start
                // module M whose parent P has no parent, the walk goes M, then P, then null, and
                // the result is 0.
                MINDEX_KEY -> {
                    if (c.isPreview) {
                        // The flag is added here rather than in the preview block above, because
                        // only these two keys need it.
                        c.addFlags(16777216L)
                    }
                    var parents =
                        (if (arguments.hasNext()) nextInt(arguments) else 0)
                    val root = kContext.getRenderModule(
                        "/."
                    )
                    var parent: RenderModule? = root
                    while (parents > 0 && parent != null) {
                        parent = parent.parent
                        parents--
                    }
                    if (parent != null) parent.getIndex() else 0
                }

                // The walk is the same as for mindex. The count is then read from the parent of
                // the module that was reached, and only when that parent is a LayerModule. A null
                // parent or a non-layer parent gives 0.
                MCOUNT_KEY -> {
                    if (c.isPreview) {
                        c.addFlags(16777216L)
                    }
                    var parents =
                        (if (arguments.hasNext()) nextInt(arguments) else 0)
                    val root = kContext.getRenderModule(
                        "/."
                    )
                    var parent: RenderModule? = root
                    while (parents > 0 && parent != null) {
                        parent = parent.parent
                        parents--
                    }
                    ((if (parent != null) parent.getParent() else null) as? LayerModule)?.moduleCount
                        ?: 0
                }

                PKG_NAME_KEY -> {
                    // Without a second argument, this branch looks up the app's own package. An
                    // empty app name is replaced with "Unknown".
                    val pkg = if (arguments.hasNext()) nextSanitizedString(arguments) else context.packageName
                    val appName = PackageUtils.getAppName(context, pkg)
                    return if (appName.isEmpty()) "Unknown" else appName
                }

                PKG_VERSION_KEY -> PackageUtils.getVersionName(
                    context,
                    if (arguments.hasNext()) nextSanitizedString(arguments) else context.packageName
                )

                PKG_VERSION_NUM_KEY -> PackageUtils.getVersionCode(
                    context,
                    if (arguments.hasNext()) nextSanitizedString(arguments) else context.packageName
                )

                // Both keys yield 1 whenever the screen state lacks the INTERACTIVE render flag,
                // so locked and ambient report the same condition.
                LOCKED_KEY, AMBIENT_KEY ->
                    if (!screenState.hasRenderFlag(KContext.RenderFlag.INTERACTIVE)) 1 else 0

                // When the helper reports "unknown", the name is an empty string instead of a
                // lookup. Otherwise the launcher package is resolved to its app name.
                LAUNCHER_NAME_KEY -> {
                    val launcher = LauncherProxyHelper.getCurrentLauncherPackage(context)
                    if ("unknown" != launcher) {
                        PackageUtils.getAppName(context, launcher)
                    } else ""
                }

                LAUNCHER_PACKAGE_KEY -> LauncherProxyHelper.getCurrentLauncherPackage(context)
                // The setting name is required. The explicit check gives the same message that the
                // catch block produces for a missing argument.
                SYSTEM_KEY -> {
                    if (!arguments.hasNext()) throw FunctionException("Invalid number of arguments")
                    return readSystemSetting(context, nextSanitizedString(arguments))
                }

                // The page and count values are shifted by one, so a page value of 0 is returned
                // as 1 and a count value of 2 is returned as 3.
                SCREEN_KEY -> screenState.getPageXValue() + 1
                SCREEN_COUNT_KEY -> screenState.getCountXValue() + 1
                SCREEN_Y_KEY -> screenState.getPageYValue() + 1
                SCREEN_Y_COUNT_KEY -> screenState.getCountYValue() + 1
                // Pixels are converted into the template's own units by dividing by the pixel size
                // of one unit. For example, a width of 1080 with toPixels(1.0) equal to 2.625
                // gives 411.43, which rounds to 411.
                RENDER_WIDTH_KEY -> (screenState.getWidthValue() /
                        kContext.toPixels(1.0)).roundToInt()

                RENDER_HEIGHT_KEY -> (screenState.getHeightValue() /
                        kContext.toPixels(1.0)).roundToInt()

                LANDSCAPE_KEY -> {
                    if (c.isPreview) {
                        c.addUpdateFlag(UpdateFlags.LANDSCAPE)
                    }
                    return if (ScreenMetrics.isLandscape(context)) 1 else 0
                }

                SCREEN_WIDTH_KEY -> ScreenMetrics.getScreenWidthDp(context)
                SCREEN_HEIGHT_KEY -> ScreenMetrics.getScreenHeightDp(context)
                // DPI is the display density times 160, rounded. A density of 2.625 gives 420.
                SCREEN_DPI_KEY -> (ScreenMetrics.getDensity(context) * 160f).roundToInt()
                SCREEN_DENSITY_KEY -> ScreenMetrics.getDensity(context)
                SCREEN_KPI_KEY -> kContext.toPixels(1.0)
                // The boot time is the context's current time minus the time elapsed since boot.
                // For example, with now at 1,000,000 ms and 400,000 ms elapsed, the result is a
                // DateTime at 600,000 ms. It follows kContext.now rather than the wall clock.
                BOOT_KEY -> {
                    if (c.isPreview) {
                        c.addFlags(16L)
                    }
                    return DateTime(
                        kContext.now.millis - SystemClock.elapsedRealtime()
                    )
                }

                // The three wallpaper color keys read the broker's current palette and return each
                // color as a hex string.
                WP_COLOR1_KEY -> {
                    getSystemBroker(context).getColorPalette().primaryColor.toHexString()
                }

                WP_COLOR2_KEY -> {
                    getSystemBroker(context).getColorPalette().secondaryColor.toHexString()
                }

                WP_COLOR3_KEY -> {
                    getSystemBroker(context).getColorPalette().tertiaryColor.toHexString()
                }

                // During a kContext preview, this always yields "0", whatever the ZOOMING flag
                // says.
                WP_ZOOMED_KEY -> return if (!kContext.isPreview() &&
                        screenState.hasRenderFlag(KContext.RenderFlag.ZOOMING)) "1" else "0"
                // The shade amount maps to a tone of 1000 - amount * 10, so 50 gives 500, 80 gives
                // 200 and 20 gives 800. The amount is not clamped, so 120 gives -200. The inner
                // else can only be reached by keys outside this branch's five.
                SYS_ACCENT1_KEY, SYS_ACCENT2_KEY, SYS_ACCENT3_KEY, SYS_NEUTRAL1_KEY, SYS_NEUTRAL2_KEY -> {
                    if (!arguments.hasNext()) throw FunctionException("Shade amount not provided (0-100)")
                    val amount = nextInt(arguments)
                    val palette = when (name) {
                        SYS_ACCENT1_KEY -> SystemColorsConfig.Companion.MaterialPalette.ACCENT1
                        SYS_ACCENT2_KEY -> SystemColorsConfig.Companion.MaterialPalette.ACCENT2
                        SYS_ACCENT3_KEY -> SystemColorsConfig.Companion.MaterialPalette.ACCENT3
                        SYS_NEUTRAL1_KEY -> SystemColorsConfig.Companion.MaterialPalette.NEUTRAL1
                        SYS_NEUTRAL2_KEY -> SystemColorsConfig.Companion.MaterialPalette.NEUTRAL2
                        else -> throw FunctionException("Invalid palette")
                    }
                    val color = getSystemBroker(context)
                        .getMaterialColor(palette, (1000 - (amount * 10)))
                    color.toHexString()
                }

                else -> throw FunctionException("Invalid system info parameter: $name")
            }
        } catch (e: NoSuchElementException) {
            // The first arguments.next() call runs out when no arguments are given, and that case
            // is reported under this generic message.
            throw FunctionException("Invalid number of arguments")
        }
    }

    /**
     * Settings.System.getString returns null for a setting that does not exist, which this turns
     * into an empty string. Any exception from the lookup is rethrown as a FunctionException that
     * keeps only its message.
     */
    private fun readSystemSetting(context: Context, param: String): String {
        try {
            val value = Settings.System.getString(context.contentResolver, param)
            return if (value != null) value else ""
        } catch (e: Exception) {
            throw FunctionException(e.message)

        }

    }

    /**
     * The drawable returned here is the icon shown for this function.
     */
    override fun getIconRes(): Int {
        return R.drawable.ic_function_si
    }

    /**
     * evaluate lowercases its input before matching, so a key matches only if it is written
     * entirely in lowercase.
     */
    companion object {
        private const val RATIO_KEY = "rratio"
        private const val MINDEX_KEY = "mindex"
        private const val MCOUNT_KEY = "mcount"
        private const val LMODE_KEY = "lmode"
        private const val VOLUME_RINGER_KEY = "volr"
        private const val VOLUME_ALARM_KEY = "vola"
        private const val RINGER_KEY = "ringer"
        private const val LAUNCHER_PACKAGE_KEY = "lnchpkg"
        private const val LAUNCHER_NAME_KEY = "lnchname"
        private const val PKG_NAME_KEY = "pkgname"
        private const val PKG_VERSION_KEY = "pkgver"
        private const val PKG_VERSION_NUM_KEY = "pkgvern"

        private const val SCREEN_WIDTH_KEY = "swidth"
        private const val SCREEN_HEIGHT_KEY = "sheight"
        private const val SCREEN_DPI_KEY = "sdpi"
        private const val SCREEN_DENSITY_KEY = "sdensity"
        private const val SCREEN_KPI_KEY = "skpi"
        private const val SYSTEM_KEY = "system"
        private const val POWER_SAVE_KEY = "powersave"

        private const val DARK_MODE_KEY = "darkmode"
        private const val DARK_WP_KEY = "darkwp"

        private const val WP_COLOR1_KEY = "wpcolor1"
        private const val WP_COLOR2_KEY = "wpcolor2"
        private const val WP_COLOR3_KEY = "wpcolor3"
        private const val WP_ZOOMED_KEY = "wpzoomed"

        private const val SYS_ACCENT1_KEY = "sysca1"
        private const val SYS_ACCENT2_KEY = "sysca2"
        private const val SYS_ACCENT3_KEY = "sysca3"
        private const val SYS_NEUTRAL1_KEY = "syscn1"
        private const val SYS_NEUTRAL2_KEY = "syscn2"

        private const val ALARM_DATE_KEY = "alarmd"
        private const val ALARM_TIME_KEY = "alarmt"
        private const val ALARM_ON_KEY = "alarmon"
        private const val LANDSCAPE_KEY = "land"
        private const val LOCKED_KEY = "locked"
        private const val AMBIENT_KEY = "ambient"
        private const val BOOT_KEY = "boot"
        private const val MODEL_KEY = "model"
        private const val MANUFACTURER_KEY = "man"
        private const val BUILD_KEY = "build"
        private const val ANDROID_VERSION_KEY = "aver"
        private const val SCREEN_KEY = "screen"
        private const val SCREEN_COUNT_KEY = "screenc"
        private const val SCREEN_Y_KEY = "screeny"
        private const val SCREEN_Y_COUNT_KEY = "screenyc"
        private const val RENDER_WIDTH_KEY = "rwidth"
        private const val RENDER_HEIGHT_KEY = "rheight"

        /**
         * The broker is looked up through BrokerManager on every call and cast to its concrete
         * type. A ClassCastException from the cast is not caught by evaluate's catch block.
         */
        private fun getSystemBroker(context: Context): SystemBroker {
            return BrokerManager.get(context).getBroker(BrokerType.SETTINGS) as SystemBroker
        }

        private fun getVolumeBroker(context: Context): VolumeBroker {
            return BrokerManager.get(context).getBroker(BrokerType.VOLUME) as VolumeBroker
        }
    }

}
