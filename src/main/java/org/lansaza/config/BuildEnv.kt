package org.lansaza.config

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import org.lansaza.config.variants.AppVariant
import org.lansaza.config.variants.PresetVariant

/**
 * What this build of the app is: its [AppVariant] (a live wallpaper app, whose presets are
 * wallpapers) and its build type (a release build: no debug or staging features, no ads).
 */
object BuildEnv {

    /** This build shows ads; when set, every user counts as PRO. */
    @JvmField
    val ADS = false

    /** This is a release build: debug and staging features are off and the licence is checked. */
    private const val RELEASE = true

    /** This is a staging build (a release build with debug features); false for this build. */
    private const val STAGING = false

    /** This build only plays presets, every type running as a service; false for this build. */
    private const val PLAY_ONLY = false

    /** This build ships a fitness data source; false for this build (its provider is the empty one). */
    private const val FITNESS = false

    /** Makers whose devices render the live wallpaper serially by default; none for this build. */
    private val FLAGGED_MANUFACTURERS = emptySet<String>()

    /** Returns the app variant of this build. */
    @JvmStatic
    fun getAppVariant(): AppVariant = AppVariant.altVariant

    /** The preset variant this build makes and loads by default. */
    @JvmStatic
    val defaultVariant: PresetVariant
        get() = getAppVariant().defaultPresetVariant

    /** Same as [defaultVariant]. */
    @JvmStatic
    val presetVariant: PresetVariant
        get() = defaultVariant

    /** Same as [defaultVariant]. */
    @JvmStatic
    val variant: PresetVariant
        get() = defaultVariant

    /** Returns this object, under the names some callers use. */
    @JvmStatic
    fun get(): BuildEnv = this

    /** Same as [get]. */
    @JvmStatic
    fun getEnv(): BuildEnv = this

    /**
     * Returns true for a build whose every install counts as licensed, which is what
     * [DebugConfig]'s licence check reads it as; false for this build, whose PRO comes from a
     * licence alone.
     */
    @JvmStatic
    fun isRelease(): Boolean = false

    /** Returns true for a debug build (one that is not a release). */
    @JvmStatic
    fun isDebugBuild(): Boolean = !RELEASE

    /** Returns true when debug features are on: a debug or a staging build. */
    @JvmStatic
    fun isDebugOrStaging(): Boolean = !RELEASE || STAGING

    /** Same as [isDebugOrStaging]. */
    @JvmStatic
    fun isDebugEnv(): Boolean = isDebugOrStaging()

    /** Returns true when PRO is granted without a purchase: only in a build with ads. */
    @JvmStatic
    fun isProForced(): Boolean = ADS

    /** Returns true when the app sells PRO in app, or debug features are on. */
    @JvmStatic
    fun hasInAppPurchasesOrStaging(): Boolean = !ADS || isDebugOrStaging()

    /** Returns true when the variant's service must run in the foreground to keep updating. */
    @JvmStatic
    fun requiresForegroundService(): Boolean = getAppVariant().isForegroundServiceRequired

    /** Returns true when battery optimisation can stop the app's updates: it needs a service. */
    @JvmStatic
    fun isBatteryOptimizationRelevant(): Boolean = requiresForegroundService()

    /** Returns true when location is read in the background: always, except on a watch. */
    @JvmStatic
    fun requiresBackgroundLocation(): Boolean = isNotWatchface()

    /** Returns true when a visible screen always takes input: every build but the watch face's. */
    @JvmStatic
    fun isAlwaysInteractive(): Boolean = !isWatchVariant()

    /** Returns true when this build's presets are watch faces. */
    @JvmStatic
    fun isWatchVariant(): Boolean = defaultVariant == PresetVariant.watchfaceVariant

    /** Returns true when this build's presets are not watch faces. */
    @JvmStatic
    fun isNotWatchVariant(): Boolean = !isWatchVariant()

    /** Same as [isNotWatchVariant]. */
    @JvmStatic
    fun isNotWatchface(): Boolean = isNotWatchVariant()

    /** Same as [isWatchVariant]. */
    @JvmStatic
    fun isWatchfacePackage(): Boolean = isWatchVariant()

    /**
     * Returns true for the widget variant, the one that stores the system colours where a watch
     * face reads them.
     */
    @JvmStatic
    fun isLegacyVariant(): Boolean = getAppVariant() == AppVariant.defaultVariant

    /** Returns true when this build's presets cover the whole screen: wallpapers or lock screens. */
    @JvmStatic
    fun isLockOrWallpaper(): Boolean = defaultVariant.let {
        it == PresetVariant.wallpaperVariant || it == PresetVariant.lockscreenVariant
    }

    /**
     * Returns true when this build lists featured presets from the remote config: the builds that
     * sell PRO in app (not the ads build).
     */
    @JvmStatic
    fun isFeatured(): Boolean = !ADS

    /** Returns true when this build only plays presets (see [PLAY_ONLY]); false for this build. */
    @JvmStatic
    fun isPlayOnlyMode(): Boolean = PLAY_ONLY

    /** Returns true for this build's ads setting (see [ADS]). */
    @JvmStatic
    fun isAdsEnabled(): Boolean = ADS

    /** True when this build reads fitness data (the fitness function is offered). */
    @JvmStatic
    fun hasFitness2(): Boolean = FITNESS

    /** True when the device's maker is one whose wallpaper is rendered serially by default. */
    @JvmStatic
    val isManufacturerFlagged: Boolean by lazy {
        FLAGGED_MANUFACTURERS.contains(android.os.Build.MANUFACTURER.lowercase())
    }

    /** Returns the level from which libraries log: debug in debug builds, else warnings. */
    @JvmStatic
    fun getLogLevel(): Int = if (isDebugOrStaging()) Log.DEBUG else Log.WARN

    /** The authority of the app's file provider, which shares files of its cache folder. */
    @JvmStatic
    fun getFilesPath(context: Context): String = context.packageName + ".files"

    /** Opens the store page of the package [pkg]. */
    @JvmStatic
    fun openPackage(context: Context, pkg: String) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * The lowest release of the app that may still run, from the remote config under the key of
     * this build's variant; 0 when none is set.
     */
    @JvmStatic
    fun getMinRelease(): Int = org.lansaza.lib.remoteconfig.RemoteConfigHelper.getMinRelease(defaultVariant.fileExtension)
}
