package org.lansaza.lib.extensions

import android.content.Context
import org.lansaza.lib.utils.PackageUtils

/**
 * Installed-package checks for callers that name the holder.
 */
object PackageCheck {

    /** Whether the app [pkg] is installed ([PackageUtils.isPackageInstalled]). */
    @JvmStatic
    fun isInstalled(context: Context, pkg: String?): Boolean = PackageUtils.isPackageInstalled(context, pkg)
}
