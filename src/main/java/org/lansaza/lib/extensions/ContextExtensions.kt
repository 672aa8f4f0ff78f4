/*
 * Gathers Context helpers for theme lookups, text resolution, launching activities, network and
 * install checks, and toasts. Every launch helper except the request-code path hands its intent to
 * startActivitySafely. That function adds a new-task flag for intents aimed outside this package,
 * and if no activity is found it logs the error and reports it through showToast. showToast
 * resolves its text on the calling thread, then posts the Toast to the main looper, so it can be
 * called from any thread.
 */
package org.lansaza.lib.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.Display
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import org.lansaza.lib.AppLog

private val logTag by lazy { AppLog.tagFor(Context::class.java) }

@Suppress("DEPRECATION")
fun Context.resolveFloatAttribute(attribute: Int): Float {
    // The styled array holds only the one requested attribute, so index 0 is that attribute; 0f is
    // returned when the theme does not set it, and recycle must come after the read.
    val attr = obtainStyledAttributes(intArrayOf(attribute))
    val value = attr.getFloat(0, 0f)
    attr.recycle()
    return value
}

/**
 * This method retrieves an resourceId associated with the given @param attr. If a resource with @param attr is not part of the
 * theme associated with this context,it will return a 0. On non-exceptional paths, either a resource id greater than zero
 * will be returned or a 0 will be returned, upon unexpected exceptions the stack trace is printed and 0 is returned.
 */
fun Context.resolveThemeResourceId(@AttrRes attr: Int): Int {
    return try {
        val value = TypedValue()
        // resolveRefs is true so references are followed to the final resource; if nothing
        // resolves, the fresh TypedValue keeps resourceId 0.
        theme.resolveAttribute(attr, value, true)
        value.resourceId
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}

fun Context.resolveText(@StringRes res: Int?, sequence: CharSequence? = null): CharSequence {
    // A null or 0 id skips the resource lookup: resolveText(0, "abc") gives "abc" and
    // resolveText(null) gives "".
    if (res != null && (if (res != 0) res else null) != null) {
        val valueFromResource = getString(res)
        if (valueFromResource != null) {
            return valueFromResource
        }
    }
    return sequence ?: ""
}

fun Context.openAppSettings(pkgName: String? = null) {
    (pkgName ?: packageName)?.let { pkg ->
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Builds a "package:" URI naming the target, which defaults to this context's own package.
        intent.data = Uri.parse("package:${pkg}")
        startActivitySafely(intent)
    }
}

fun Context.getLauncherPackage(): String? {
    return try {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // Resolves which activity would handle the HOME intent; no match or any exception gives
        // null.
        val res = intent.resolveActivity(packageManager)
        res?.packageName
    } catch (e: Exception) {
        AppLog.warn(this.logTag, "Unable to get launcher package")
        null
    }
}

fun Context?.openUri(uri: String) {
    // A null receiver does nothing; resolution failures are handled by startActivitySafely.
    this?.run {
        startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }
}

/** Same as [isOnline]: whether a usable network connection is up. */
val Context.isNetworkAvailable: Boolean
    get() = isOnline()

fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

@Suppress("DEPRECATION")
fun Context.isOnline(): Boolean {
    // Stays false when no ConnectivityManager is available.
    var isConnected = false
    (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.run {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val netInfo = getNetworkCapabilities(activeNetwork)
                if (netInfo != null) {
                    // Only the transport type is checked, so any active Wi-Fi, cellular, Ethernet
                    // or VPN network counts as online.
                    if (netInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || netInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || netInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || netInfo.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        isConnected = true
                    }
                } else {
                    // If the active network has no capabilities, the deprecated NetworkInfo state
                    // decides instead, as it does below API 23.
                    val activeNetwork = activeNetworkInfo
                    if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
                        isConnected = true
                    }
                }
            } else {
                val activeNetwork = activeNetworkInfo
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
                    isConnected = true
                }
            }
        } catch (e: NoSuchMethodError) {
            logw()
            // Assume a connection when the state cannot be queried
            isConnected = true
        }

    }
    return isConnected
}

@Suppress("DEPRECATION")
fun Context.isOnMobileData(): Boolean {
    // Same branching as isOnline, but on API 23+ only cellular counts, and a NoSuchMethodError
    // leaves the result false rather than true.
    var isMobileData = false
    (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.run {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val netInfo = getNetworkCapabilities(activeNetwork)
                if (netInfo != null) {
                    if (netInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isMobileData = true
                    }
                } else {
                    val activeNetwork = activeNetworkInfo
                    if (activeNetwork != null) {
                        isMobileData = when (activeNetwork.type) {
                            // Below API 23, or without capabilities, WiMAX and DUN network types
                            // count as mobile data, not just TYPE_MOBILE.
                            ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_MOBILE_DUN -> true
                            else -> false
                        }
                    }
                }
            } else {
                val activeNetwork = activeNetworkInfo
                if (activeNetwork != null) {
                    isMobileData = when (activeNetwork.type) {
                        ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_MOBILE_DUN -> true
                        else -> false
                    }
                }
            }
        } catch (e: NoSuchMethodError) {
            logw()
        }

    }
    return isMobileData
}

@Suppress("DEPRECATION")
fun Context.isInstalledOnSdCard(): Boolean = try {
    // Tests the FLAG_EXTERNAL_STORAGE bit of this app's own ApplicationInfo; a null info or any
    // exception gives false.
    packageManager
            .getPackageInfo(packageName, 0)
            .applicationInfo
            ?.run {
                (flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE
            }
            ?: false
} catch (e: Exception) {
    logw("Unable to determine if app is installed on SD card")
    false
}

fun Activity.startActivityWithAction(action: String, requestCode: Int? = null, actions: ((intent: Intent) -> Unit)? = null) {
    val intent = Intent(action).apply {
        // Restricting the intent to this package means only this app's own activities can match
        // the action.
        `package` = this@startActivityWithAction.packageName
        actions?.let { it(this) }
    }
    if (requestCode != null) {
        // This path calls startActivityForResult directly, so ActivityNotFoundException is not
        // caught here, unlike the path through startActivitySafely.
        startActivityForResult(intent, requestCode)
    } else {
        startActivitySafely(intent)
    }
}

fun Context.startActivityWithAction(action: String, actions: ((intent: Intent) -> Unit)? = null) = startActivitySafely(Intent(action).apply {
    `package` = this@startActivityWithAction.packageName
    actions?.let { it(this) }
})

fun Context?.startActivitySafely(intent: Intent) {
    try {
        // Intents with no package, such as those from openUri or openAppSettings, differ from
        // packageName and get NEW_TASK; own-package intents do not. With a null receiver nothing
        // is started.
        if (intent.`package` != this?.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this?.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        AppLog.errorWithCause(logTag, "Unable to start activity", e)
        // The failure message goes to the user through the same nullable receiver.
        showToast(e.localizedMessage, length = Toast.LENGTH_LONG)
    }
}

/**
 * Context on the default display, a window context on API 30+ so toasts work outside activities
 */
@Suppress("DEPRECATION")
private fun getDisplayContext(context: Context): Context {
    // Starts from the application context so no Activity is held; on API 30+ it becomes a window
    // context of overlay type on the default display.
    var base = context.applicationContext
    val dm = base.getSystemService(DisplayManager::class.java)
    val display = dm!!.getDisplay(Display.DEFAULT_DISPLAY)
    if (Build.VERSION.SDK_INT >= 30) {
        base = base
            .createDisplayContext(display)
            .createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null)
    }
    return base
}

@Suppress("DEPRECATION")
fun Context?.showToast(message: String? = null, @StringRes messageResId: Int = 0, length: Int = Toast.LENGTH_SHORT) {

    fun showToastOnMainThread(context: Context, text: String, length: Int) =
        Toast.makeText(
            if (context !is Activity)
                getDisplayContext(context)
            else context,
            text,
            length
        ).show()

    this?.run {
        try {
            var text = message
            // An explicit message wins; a null or empty one falls back to messageResId, and with
            // neither set an empty toast is shown.
            if (text.isNullOrEmpty()) {
                text = messageResId.let { if (it != 0) getString(it) else "" }
            }
            val localText = text ?: ""
            // Posting to the main looper lets callers on any thread show a toast; the try covers
            // only text resolution and the post, not the posted code.
            Handler(Looper.getMainLooper()).post {
                showToastOnMainThread(this, localText, length)
            }
        } catch (e: Exception) {
            logwc("Unable to show Toast", e)
        }
    }
}
