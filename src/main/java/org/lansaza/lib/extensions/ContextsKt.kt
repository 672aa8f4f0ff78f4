/*
 * Context extension helpers for finding the home launcher, checking network and SD-card install
 * state, reading theme attributes, launching activities and showing toasts. Most helpers catch
 * their own failures, log them and return a fallback such as null, false, true or 0. openUri and
 * the path of startActivityWithAction that has no request code both go through
 * startActivitySafely. On ActivityNotFoundException, startActivitySafely shows a toast. showToast
 * posts to the main looper, so it can be called from any thread.
 */
package org.lansaza.lib.extensions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.Toast
import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import org.lansaza.lib.Logger

/**
 * Computed lazily on first use. Only startActivitySafely uses it.
 */
private val TAG: String by lazy {
    Logger.tagFor(Context::class.java)
}

val Context.launcherPackage: String?
    get() {
        return try {
            val intent = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) }
            // resolveActivity gives null when no home activity matches, so this returns null
            // without throwing.
            val packageName = intent.resolveActivity(packageManager)?.packageName
            packageName
        } catch (e: Exception) {
            Logger.warn(logTag, "Unable to get launcher package")
            null
        }
    }

val Context.isNetworkAvailable: Boolean
    get() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return try {
            // The comparison is != false, so a null activeNetworkInfo counts as available. For
            // example, null != false is true, and only an explicit false from isConnected gives
            // false.
            cm.activeNetworkInfo?.isConnected != false
        } catch (t: NoSuchMethodError) {
            Logger.error(cm.logTag, "Unable to check network state!")
            true
        }
    }

val Context.isInstalledOnSdCard: Boolean
    get() {
        return try {
            packageManager
                .getPackageInfo(packageName, 0)
                ?.applicationInfo
                ?.run { flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE == ApplicationInfo.FLAG_EXTERNAL_STORAGE }
                ?: false
        } catch (e: Exception) {
            Logger.warn(logTag, "Unable to determine if app is installed on SD card")
            false
        }
    }

fun Context.getStyleFloat(attribute: Int): Float {
    val a = obtainStyledAttributes(intArrayOf(attribute))
    // Returns 0F when the theme does not define the attribute. The array must be recycled after
    // reading, as the next line does.
    val value = a.getFloat(0, 0F)
    a.recycle()
    return value
}

/**
 * Return the resource id for an attribute of [attr]
 */
@AnyRes
fun Context.resolveAttrResourceId(@AttrRes attr: Int): Int =
    try {
        val outValue = TypedValue()
        // Passing true resolves references through to the final value. resourceId stays 0 if
        // nothing resolves.
        theme.resolveAttribute(attr, outValue, true)

        outValue.resourceId
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }

fun Context?.startActivitySafely(intent: Intent) {
    try {
        // With a null receiver the right side is null, so an intent with no package gets no
        // NEW_TASK flag. An intent naming another package, such as "x", does get the flag.
        if (intent.`package` != this?.packageName) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        this?.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Logger.errorWithCause(TAG, "Unable to start activity", e)
        // If the receiver is null, showToast does nothing.
        this.showToast(e.localizedMessage, length = Toast.LENGTH_LONG)
    }
}

fun Context.hasPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

fun Context.getStringOrDefault(
    @StringRes res: Int?,
    default: CharSequence? = null
): CharSequence {
    // A null or 0 res falls back to default, and a null default gives "".
    return res.takeIf { it != 0 }?.let { getString(it) } ?: default ?: ""
}

/**
 * Opens an URI
 */
fun Context?.openUri(uri: String) {
    this?.startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
}

/**
 * Shows a [Toast]
 */
fun Context?.showToast(
    message: String? = null,
    @StringRes messageResId: Int = Toast.LENGTH_SHORT,
    length: Int = Toast.LENGTH_SHORT
) {
    if (this != null) {
        try {
            // An empty or null message falls back to messageResId. A messageResId of 0 gives an
            // empty toast.
            val toastMessage = message.takeUnless { it.isNullOrEmpty() }
                ?: messageResId.takeIf { it != 0 }?.let { getString(it) ?: "" }
                ?: ""
            // The try only covers building the message. Exceptions raised inside the posted block
            // are not caught here.
            Handler(Looper.getMainLooper()).post {
                makeToast(toastMessage, length)
            }
        } catch (t: Exception) {
            Logger.warnWithCause(logTag, "Unable to show Toast", t)
        }
    }
}

/**
 * Starts a new [Activity]
 */
fun Activity.startActivityWithAction(
    action: String,
    request: Int? = null,
    actions: ((Intent) -> Unit)? = null
) {
    val intent = Intent(action).apply {
        // Setting the package to the app's own name stops startActivitySafely from adding
        // NEW_TASK.
        `package` = packageName
        actions?.invoke(this)
    }
    // With a request code, startActivityForResult is called directly and does not go through
    // startActivitySafely's catch.
    request?.also {
        startActivityForResult(intent, it)
    } ?: run {
        startActivitySafely(intent)
    }
}

private fun Context.makeToast(message: String, length: Int) {
    Toast.makeText(this, message, length).show()
}
