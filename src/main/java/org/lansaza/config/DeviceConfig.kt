/*
 * Exposes device-wide settings kept through LocalConfigClient, along with values derived from the
 * screen, installed packages and external storage. Parsed values such as the calendar list and the
 * external storage directory are held in fields and dropped in onContentChanged, so the next read
 * reloads them. Storage access follows two paths. The public Kustom folder on external storage
 * backs the legacy-file and migration checks. A document tree URI saved with setMainStorageUri is
 * returned by getStorageUri only while a matching persisted read and write grant exists.
 */
package org.lansaza.config

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.util.UUID
import kotlin.math.max
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.PackageCheck
import org.lansaza.lib.extensions.findOrCreatePath
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.normalizeText
import org.lansaza.lib.options.TapFeedback
import org.lansaza.lib.utils.JsonUtils
import org.lansaza.lib.utils.PackageUtils
import org.lansaza.lib.utils.ScreenUtils
import org.lansaza.lib.utils.SingletonHolder

/**
 * Device configuration repository
 *
 */
class DeviceConfig private constructor(c: Context) : LocalConfigClient(c, true) {

    /**
     * The constructor is private, so instances come from this companion, which passes the
     * constructor reference to SingletonHolder.
     */
    companion object : SingletonHolder<DeviceConfig, Context>(::DeviceConfig) {

        const val PLAYER_KEY: String = "settings_player"
        const val CALENDARS_KEY: String = "settings_calendars"
        const val TAP_FEEDBACK_KEY: String = "settings_tapfeedback"
        const val GUID_KEY: String = "settings_guid"
        const val MAIN_STORAGE_URI_KEY: String = "main_storage_uri"

        /**
         * Shared by every caller of getExternalStorageDir, and filled only once storage was found
         * mounted.
         */
        private var cachedExternalDir: File? = null

        val kustomPublicFolder: File
            get() {
                return File(getExternalStorageDir(), "Kustom")
            }

        val kustomPublicFolderPath: String
            get() {
                return kustomPublicFolder.absolutePath
            }

        @SuppressLint("SdCardPath")
        private fun getExternalStorageDir(): File {
            var externalDir = cachedExternalDir
            if (externalDir == null) {
                val state = Environment.getExternalStorageState()
                if (Environment.MEDIA_MOUNTED == state) {
                    cachedExternalDir = Environment.getExternalStorageDirectory()
                    externalDir = cachedExternalDir
                } else {
                    Logger.warn(logTag(), "Unable to get external storage dir, state: $state")
                    // This fallback path is not cached, so the mount state is checked again on the
                    // next call.
                    externalDir = File("/sdcard")
                }
            }
            return externalDir!!
        }
    }

    /**
     * Twice the larger screen dimension, so a 1920 pixel screen gives 3840.
     */
    val defaultMaxBitmapWidthHeight: Int by lazy {
        ScreenUtils.getMaxScreenSize(context) * 2
    }

    /**
     * Pixel budget of two squares of the larger screen side, with a floor of 1080. A 720 side
     * yields 1080*1080*2 = 2,332,800, and a 2400 side yields 11,520,000.
     */
    val maxBitmapPixelSize: Int by lazy {
        val px = max(1080, ScreenUtils.getMaxScreenSize(context))
        px * px * 2
    }

    val maxScreenDensityFactor: Float
        get() {
            val dpi = ScreenUtils.getDensityDpi(context)
            // Thresholds are strict: 560 dpi gives 3.0, while exactly 480 dpi gives 2.0.
            return if (dpi > 960) {
                4.0f
            } else if (dpi > 480) {
                3.0f
            } else {
                2.0f
            }
        }

    val localContentProviderAuthority: String by lazy {
        String.format("%s.provider", context.packageName)
    }

    val isMiUi: Boolean by lazy {
        PackageCheck.isInstalled(context, "com.miui.home") ||
            PackageCheck.isInstalled(context, "com.miui.system")
    }

    /**
     * Filled from CALENDARS_KEY on first read and reset in onContentChanged.
     */
    private var calendarsCache: Array<String>? = null

    val calendars: Array<String>
        get() {
            if (calendarsCache == null) {
                calendarsCache = JsonUtils.parseStringList(getString(CALENDARS_KEY, "")).requireNoNulls()
            }
            return calendarsCache ?: arrayOf()
        }

    /**
     * Parsed on every read rather than cached. Each comma-separated entry is trimmed and
     * normalized, and the HashSet removes duplicates; an entry is dropped only when normalizeText
     * yields null.
     */
    val playerPackages: HashSet<String>
        get() =
            getString(PLAYER_KEY, "").split(",")
                .map { it.trim().normalizeText() }
                .filterNotNullTo(HashSet())

    val tapFeedback: TapFeedback
        get() = try {
            // A stored name that matches no TapFeedback constant makes valueOf throw, which falls
            // back to VIBRATE.
            TapFeedback.valueOf(getString(TAP_FEEDBACK_KEY, TapFeedback.VIBRATE.name))
        } catch (ignored: IllegalArgumentException) {
            TapFeedback.VIBRATE
        }

    val guid: String
        get() {

            // Locking on the instance keeps two concurrent first reads from each generating and
            // storing a different id.
            synchronized(this) {
                var guid = getString(GUID_KEY, "")
                if (guid.isEmpty()) {
                    guid = UUID.randomUUID().toString()
                    setString(GUID_KEY, guid)
                }
                return guid
            }
        }

    fun isPackageIncluded(pkg: String?): Boolean {
        if (pkg == null || pkg.isBlank()) {
            return false
        }
        val playerPackages = this.playerPackages
        // With no player list configured, a package counts if it is a known music package or
        // PackageUtils can resolve it. Otherwise only an exact member of the configured list
        // counts.
        return if (playerPackages.isEmpty()) {
            if (AppConstants.musicPackages.contains(pkg)) {
                true
            } else {
                val resolvedPkg = PackageUtils.resolvePackage(context, pkg)
                !resolvedPkg.isNullOrBlank()
            }
        } else {
            playerPackages.contains(pkg)
        }

    }

    override fun onContentChanged() {

        // The storage directory cache lives in the companion, so clearing it here affects every
        // caller.
        cachedExternalDir = null
        calendarsCache = null
    }

    fun hasLegacyFiles(): Boolean {
        return try {
            val path = File(Environment.getExternalStorageDirectory(), "Kustom")
            (path.list()?.filter {
                !(it.endsWith(".migrated") || it.startsWith("."))
            }?.count()
                ?: 0) > 0
        } catch (e: Exception) {
            // Any storage error is treated as having no legacy files.
            return false
        }
    }

    fun isMigrated(): Boolean {
        return try {
            getMigratedMarkerFile().exists()
        } catch (e: Exception) {
            !hasLegacyFiles()
        }
    }

    fun getMigratedMarkerFile(): File {
        val path = File(Environment.getExternalStorageDirectory(), "Kustom")
        // There is one marker per preset variant. Its leading dot keeps hasLegacyFiles from counting
        // it.
        return File(path, ".${BuildEnv.defaultVariant.fileExtension}.migrated")
    }

    fun getStorageDocumentFile(path: String? = null): DocumentFile? {
        val uri = getStorageUri() ?: return null
        return if (path != null) {
            // The relative path is encoded as a single segment, so slashes become %2F before it is
            // appended to the tree URI string; for example "fonts/a.ttf" appends
            // "%2Ffonts%2Fa.ttf".
            val docUri = android.net.Uri.parse(uri.toString() + android.net.Uri.encode("/$path"))
            DocumentFile.fromTreeUri(context, docUri)
        } else {
            DocumentFile.fromTreeUri(context, uri)
        }
    }

    fun findStorageDocument(type: String, path: String): DocumentFile? {
        val uri = getStorageUri() ?: return null
        // Returns null when no usable storage URI is stored or the tree cannot be opened;
        // otherwise the lookup is handed to findOrCreatePath starting from the root.
        val root = DocumentFile.fromTreeUri(context, uri) ?: return null
        return root.findOrCreatePath(type, path)

    }

    fun getStorageUri(
        skipPermissionCheck: Boolean = false
    ): android.net.Uri? {
        val uriString = getString(MAIN_STORAGE_URI_KEY, "")
        if (uriString.isBlank()) {
            return null
        }
        // A parse or resolver failure yields null, the same result as having no URI stored.
        return try {
            val uri = android.net.Uri.parse(uriString)

            // Callers that pass skipPermissionCheck get the parsed URI even without any grant.
            if (!skipPermissionCheck) {
                val persistedPermissions = context.contentResolver.persistedUriPermissions
                // A grant matches when the stored URI starts with the grant URI, compared
                // case-insensitively, and the grant allows both reading and writing.
                val hasPermission = persistedPermissions.any { permission ->
                    uri.toString()
                        .lowercase()
                        .startsWith(permission.uri.toString().lowercase())
                            && permission.isReadPermission
                            && permission.isWritePermission
                }
                if (!hasPermission) {
                    return null
                }
            }
            uri
        } catch (ignored: Exception) {
            null
        }
    }

    fun setMainStorageUri(uri: android.net.Uri) {
        // Only the string is stored; getStorageUri still requires a persisted grant unless it is
        // told to skip the check.
        setString(MAIN_STORAGE_URI_KEY, uri.toString())
    }

}
