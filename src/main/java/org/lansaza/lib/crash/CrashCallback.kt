/*
 * Hook that CrashHandler runs on a fatal crash, before the process exits.
 */
package org.lansaza.lib.crash

import android.content.Context

interface CrashCallback {
    fun onCrash(context: Context, thread: Thread, ex: Throwable)
}
