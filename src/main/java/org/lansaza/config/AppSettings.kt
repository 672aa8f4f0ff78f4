/*
 * Holds app-wide settings as one instance over a cached local config store, reading and writing
 * string values through getString and setString. Some derived values are computed once and kept,
 * and the multiplier is also written back to the store. Device facts (a MIUI package, a Samsung
 * maker, the country code, the screen-based multiplier) are resolved lazily on first access, and
 * reload never recomputes them; it clears only the calendars cache. Storage goes two ways: cache
 * folders under the app's cacheDir, and document folders resolved from the tree URI that
 * setStorageUri stores, which getDocumentFolder and getDocumentFile need before they return
 * anything.
 */
package org.lansaza.config

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.findOrCreateFile
import org.lansaza.lib.extensions.getChildMap
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.isPackageInstalled
import org.lansaza.lib.extensions.nullIfBlank
import org.lansaza.lib.options.TapFeedback
import org.lansaza.lib.utils.ActivityNameCache
import org.lansaza.lib.utils.LazyWithArg
import org.lansaza.lib.utils.getMaxScreenDimension
import org.lansaza.lib.utils.loadScreenSize
import org.lansaza.lib.utils.parseStringArray
import org.lansaza.lib.utils.screenWidthDp
import org.lansaza.config.variants.PresetVariant

class AppSettings private constructor(context: Context) : CachedLocalConfig(context, true) {

    private val appContext: Context
        get() = context

    /**
     * Counts as MIUI when either of the two packages is installed; checked once per instance.
     */
    private val miuiCheck by lazy {
        appContext.isPackageInstalled("com.miui.home") ||
                appContext.isPackageInstalled("com.miui.system")
    }

    private val samsungCheck by lazy {
        Build.MANUFACTURER.equals("samsung", true)
    }

    private val authorityValue: String by lazy {
        String.format("%s.provider", appContext.packageName)
    }

    /**
     * Uses a stored positive number when there is one. Otherwise it divides the shorter screen
     * side by 720 and stores the result, so later runs skip the screen query. For a 1080 x 2400
     * screen the shorter side is 1080, giving 1080 / 720 = 1.5. A stored zero, negative or
     * unparsable value is recomputed.
     */
    private val kpiMultiplierValue: Double by lazy {
        val value = getString(KPI_MULTIPLIER_KEY)
            .nullIfBlank()
            ?.toDoubleOrNull()
            ?.let { if (it > 0) it else null }
            ?: appContext.loadScreenSize().let { size ->
                (min(size.x, size.y) / 720.0).also {
                    setString(KPI_MULTIPLIER_KEY, it.toString())
                }
            }
        AppLog.infoFormatted(logTag(), "Default KPI multiplier: %.2f", value.toFloat())
        value
    }

    /**
     * Parsed and sorted calendars, kept until reload clears them.
     */
    private var calendarsCache: Array<String>? = null

    /**
     * Prefers the SIM country, then the network country, then the default locale's country; empty
     * SIM or network values are skipped. Any exception yields an empty string, and the result is
     * lowercased, so "US" becomes "us".
     */
    private val countryCodeValue: String by lazy {
        try {
            val telephonyManager =
                appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (telephonyManager != null) {
                (telephonyManager.simCountryIso?.takeIf { it.isNotEmpty() }
                    ?: telephonyManager.networkCountryIso?.takeIf { it.isNotEmpty() }
                    ?: Locale.getDefault().country)
            } else {
                Locale.getDefault().country
            }
        } catch (e: Exception) {
            AppLog.warnWithCause(logTag(), "Unable to get country", e)
            ""
        }.lowercase(Locale.ROOT)
    }

    /**
     * Synchronized so two first callers cannot each generate and store a different id. An empty
     * stored value counts as missing and is replaced by a new random UUID.
     */
    @Synchronized
    fun getOrCreateGuid(): String {
        return getString(GUID_KEY, "").ifEmpty {
            UUID.randomUUID().toString().also {
                setString(GUID_KEY, it)
            }
        }
    }

    val isMiui: Boolean
        get() = miuiCheck

    val isSamsung: Boolean
        get() = samsungCheck

    /**
     * Returns the calendars array
     *
     * @return Array<String>
     */
    val calendars: Array<String>
        get() {
            // Parsed only once per reload cycle; the sort is plain lexicographic string order.
            if (calendarsCache == null) {
                calendarsCache = getString(CALENDARS_KEY, "")
                    .parseStringArray()
                    .sortedArray()
            }
            return calendarsCache ?: emptyArray()
        }

    /**
     * Null or blank names are never supported. A non-empty player list decides alone. Only when
     * that list is empty does the check fall back to the built-in music packages or to any package
     * with a launcher activity. With players {"a"}, a music package "b" is rejected.
     */
    fun isSupportedPackage(pkg: String?): Boolean {
        return !pkg.isNullOrBlank() &&
                (playerPackages
                    .takeIf { it.isNotEmpty() }
                    ?.contains(pkg) ?: (pkg in AppConstants.musicPackages
                        || !ActivityNameCache.findLauncherActivity(appContext, pkg).isNullOrBlank()))
    }

    val tapFeedback: TapFeedback
        get() {
            // A missing or unknown stored name makes valueOf throw, which falls back to VIBRATE.
            return try {
                TapFeedback.valueOf(
                    getString(
                        TAP_FEEDBACK_KEY,
                        "VIBRATE"
                    )
                )
            } catch (e: IllegalArgumentException) {
                TapFeedback.VIBRATE
            }
        }

    /**
     * Parsed fresh on each access from a comma-separated value, with entries trimmed and blanks
     * dropped, so " a, ,b" gives {a, b}.
     */
    val playerPackages: HashSet<String>
        get() = getString(PLAYER_KEY, "")
            .split(",")
            .mapNotNull { it.trim().nullIfBlank() }
            .toHashSet()

    /**
     * The marker sits in a legacy folder on external storage and is named from the default
     * variant's file extension with a leading dot; this getter does not create the file.
     */
    val migrationMarker: File
        get() {
            val legacyDir = File(Environment.getExternalStorageDirectory(), "Kustom")
            return File(legacyDir, "." + BuildEnv.defaultVariant.fileExtension + ".migrated")
        }

    /**
     * Synchronized so concurrent calls do not race to create the same folder.
     */
    @Synchronized
    fun createStorageFolders(): List<String> {
        val folders = listOf(
            BuildEnv.defaultVariant.folderName,
            PresetVariant.defaultVariant().folderName,
            "fonts",
            "autosave",
            "icons"
        )

        // Each folder is created under the storage root when missing, otherwise its children are
        // listed; folders that cannot be resolved are skipped without error.
        folders.forEach { folderName ->
            getDocumentFolder(folderName)?.let {
                if (!it.exists()) {
                    getDocumentFolder()?.createDirectory(folderName)
                } else {
                    it.getChildMap()
                }
            }
        }

        // Returns the names attempted, whether or not storage was available or creation succeeded.
        return folders
    }

    /**
     * Stored as the URI string; getStorageUri later checks it against persisted permissions.
     */
    fun setStorageUri(uri: Uri) {
        setString(MAIN_STORAGE_URI_KEY, uri.toString())
    }

    fun getKpiMultiplier(): Double {
        return kpiMultiplierValue
    }

    fun getDisplayScale(displayContext: Context): Int {
        // Twice the largest screen dimension, so 2400 gives 4800.
        return displayContext.getMaxScreenDimension() * 2
    }

    fun getScreenScale(displayContext: Context): Float {
        // Both bounds are exclusive: a width of 1280 dp gives 4, 600 gives 3, and 480 or less
        // gives 2.
        return displayContext.screenWidthDp.let { width ->
            when {
                width > 960 -> 4f
                width > 480 -> 3f
                else -> 2f
            }
        }
    }

    fun getCountryCode(): String {
        return countryCodeValue
    }

    /**
     * Builds cacheDir/folder, or cacheDir/folder/editor or /service when the flag is given, and
     * creates the directories if they are missing. A null flag returns the folder itself.
     */
    fun getFolder(folder: String, splitEditorProcess: Boolean? = null): File {
        return File(appContext.cacheDir, folder).let {
            if (splitEditorProcess != null) {
                File(it, if (splitEditorProcess) "editor" else "service")
            } else {
                it
            }
        }.apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    fun getAuthority(): String {
        return authorityValue
    }

    /**
     * Returns null when nothing is stored or parsing throws. Unless the check is skipped, it also
     * returns null when no persisted grant with both read and write access has a URI contained in
     * the stored one, compared case-insensitively as strings. A grant on a parent tree therefore
     * also validates a child URI.
     */
    fun getStorageUri(skipPermissionCheck: Boolean = false): Uri? {
        val uriText = getString(MAIN_STORAGE_URI_KEY, "")
        return if (uriText.isNotBlank()) {
            try {
                val mainUri = Uri.parse(uriText)
                // Verify if the uri is still valid
                if (!skipPermissionCheck && !appContext.contentResolver
                        .persistedUriPermissions
                        .filter {
                            mainUri.toString().lowercase(Locale.ROOT)
                                .contains(it.uri.toString().lowercase(Locale.ROOT)) && it.isReadPermission && it.isWritePermission
                        }
                        .any()
                ) {
                    null
                } else {
                    mainUri
                }
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
    }

    /**
     * Squares the larger of 1080 and the largest screen dimension, then doubles it. 2400 gives 2 ×
     * 2400 × 2400 = 11,520,000, and any screen under 1080 gives 2,332,800.
     */
    fun getCacheBudget(displayContext: Context): Int {
        val maxDimension = max(1080, displayContext.getMaxScreenDimension())
        return 2 * maxDimension * maxDimension
    }

    fun getDocumentFolder(path: String? = null): DocumentFile? {
        return getStorageUri()?.let { baseUri ->
            if (path != null) {
                // The sub path, with its leading slash, is URI-encoded and appended to the tree
                // URI string, so "fonts" adds "%2Ffonts".
                val folderUri = Uri.parse(baseUri.toString() + Uri.encode(("/" + path)))
                DocumentFile.fromTreeUri(appContext, folderUri)
            } else {
                DocumentFile.fromTreeUri(appContext, baseUri)
            }
        }
    }

    fun getDocumentFile(type: String, path: String): DocumentFile? {
        return getStorageUri()?.let {
            // Resolves the tree root and passes the type and path to findOrCreateFile. Returns
            // null when no valid storage URI is stored.
            DocumentFile.fromTreeUri(appContext, it)?.findOrCreateFile(type, path)
        }
    }

    /**
     * Only the calendars cache is reset; the lazily computed values keep their first result.
     */
    override fun reload() {
        this.calendarsCache = null
    }

    /**
     * The constructor is private, so instances come only through this companion.
     */
    companion object : LazyWithArg<AppSettings, Context>(::AppSettings) {
        /** Same as [getInstance]: the single instance, created from [context] on the first call. */
        fun instance(context: Context): AppSettings = get(context)

        const val ID_PREFIX = "@id:"
        const val PLAYER_KEY = "settings_player"
        const val CALENDARS_KEY = "settings_calendars"
        const val TAP_FEEDBACK_KEY = "settings_tapfeedback"
        const val GUID_KEY = "settings_guid"
        const val MAIN_STORAGE_URI_KEY = "main_storage_uri"
        /**
         * Holds the multiplier once kpiMultiplierValue has derived it.
         */
        const val KPI_MULTIPLIER_KEY = "kpi_multiplier"

    }
}
