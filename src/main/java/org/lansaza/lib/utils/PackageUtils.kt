/*
 * Package manager lookups that turn a missing package into an empty answer rather than an
 * exception. Most methods go through packageInfo, which fetches PackageInfo without extra flags
 * and logs a miss unless asked to stay quiet. The name and resource lookups call the package
 * manager directly and catch the same exception. The top-level extensions forward to these methods
 * or ask the package manager themselves.
 */
package org.lansaza.lib.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import org.lansaza.lib.AppLog
import java.io.File

/**
 * Facts about installed packages (this app's or others'): name, version, size and resources.
 * Every lookup of a missing package gives the empty answer noted on the method, never throws.
 */
object PackageUtils {

    private val TAG = AppLog.tagFor(PackageUtils::class.java)

    /**
     * getPackageInfo with an int flag is deprecated on newer Android versions, hence the
     * suppression.
     */
    @Suppress("DEPRECATION")
    private fun packageInfo(context: Context, pkg: String, silent: Boolean = false): PackageInfo? =
        try {
            // Flags 0 asks for no extra arrays such as activities or permissions. A package hidden
            // from this app by package visibility rules throws the same NameNotFoundException as
            // one that is not installed.
            context.packageManager.getPackageInfo(pkg, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            if (!silent) AppLog.warn(TAG, "Package not found: $pkg")
            null
        }

    /** Whether [pkg] is installed. */
    @JvmStatic
    fun isPackageInstalled(context: Context, pkg: String?): Boolean =
        !pkg.isNullOrBlank() && packageInfo(context, pkg, true) != null

    /** [pkg] when it is installed, else null. */
    @JvmStatic
    fun resolvePackage(context: Context, pkg: String?): String? =
        pkg?.takeIf { isPackageInstalled(context, it) }

    /** The user-visible name of the app [pkg], or "" when it is not installed. */
    @JvmStatic
    fun getAppName(context: Context, pkg: String): String = try {
        val pm = context.packageManager
        // getApplicationLabel falls back to the package name when the app has no label.
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /** The version name of [pkg], or "" when it is not installed or has none. */
    @JvmStatic
    fun getVersionName(context: Context, pkg: String): String =
        packageInfo(context, pkg)?.versionName ?: ""

    /**
     * The version code of [pkg] (its lower 32 bits), or 0 when it is not installed; with [silent]
     * a missing package is not logged.
     */
    @JvmStatic
    @JvmOverloads
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context, pkg: String, silent: Boolean = false): Int {
        val info = packageInfo(context, pkg, silent) ?: return 0
        // From Android P, longVersionCode carries a major version in its upper 32 bits, and toInt
        // keeps the lower 32, the plain version code. Earlier versions read the int versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else info.versionCode
    }

    /** Same as [getVersionCode]. */
    @JvmStatic
    fun getPackageVersion(context: Context, pkg: String): Int = getVersionCode(context, pkg)

    /** The size in bytes of the APK of [pkg], or 0 when it is not installed or unreadable. */
    @JvmStatic
    fun getPackageSize(context: Context, pkg: String): Long {
        val apk = packageInfo(context, pkg)?.applicationInfo?.sourceDir ?: return 0L
        // sourceDir is the base APK only, so split APKs are not counted; File.length gives 0 for a
        // missing file.
        return File(apk).length()
    }

    /**
     * The string resource named [name] of the app [pkg] (in the user's locale), or "" when the
     * app or the resource is missing.
     */
    @JvmStatic
    fun getStringResource(context: Context, pkg: String, name: String): String = try {
        val res = context.packageManager.getResourcesForApplication(pkg)
        // getIdentifier gives 0 for an unknown name, which becomes ""; the text comes from that
        // app's resources, not this app's.
        res.getIdentifier(name, "string", pkg).takeIf { it != 0 }?.let { res.getString(it) } ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /** Same as [getStringResource]. */
    @JvmStatic
    fun getPackageString(context: Context, pkg: String, name: String): String =
        getStringResource(context, pkg, name)
}

/** Another name of [PackageUtils]. */
typealias PackageHelper = PackageUtils

/** The package of the app that holds the content provider [authority], or null when none does. */
fun Context.getPackageNameForAuthority(authority: String?): String? =
    authority?.let { packageManager.resolveContentProvider(it, 0)?.packageName }

/** The size in bytes of the APK of [pkg] ([PackageUtils.getPackageSize]). */
fun Context.getPackageSize(pkg: String): Long = PackageUtils.getPackageSize(this, pkg)
