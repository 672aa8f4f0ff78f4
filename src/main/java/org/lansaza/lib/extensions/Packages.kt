/*
 * Package queries: install state through PackageUtils, last update time through PackageManager,
 * and this app's own version code and name.
 */
@file:JvmName("PackagesKt")

package org.lansaza.lib.extensions

import android.content.Context
import org.lansaza.lib.utils.PackageUtils

/** Whether the app [pkg] is installed. */
fun Context.isPackageInstalled(pkg: String?): Boolean = PackageUtils.isPackageInstalled(this, pkg)

/** When the app [pkg] was last installed or updated (ms since the epoch), 0 when it is not installed. */
fun Context.getPackageLastUpdate(pkg: String): Long = try {
    // getPackageInfo throws when pkg is not installed, and that exception, like any other, becomes
    // 0.
    packageManager.getPackageInfo(pkg, 0).lastUpdateTime
} catch (e: Exception) {
    0L
}

/** The version code of this app ([PackageUtils.getVersionCode]), 0 when unknown. */
fun versionCode(context: Context): Int = PackageUtils.getVersionCode(context, context.packageName)

/** The version name of this app ([PackageUtils.getVersionName]), "" when unknown. */
fun versionName(context: Context): String = PackageUtils.getVersionName(context, context.packageName)
