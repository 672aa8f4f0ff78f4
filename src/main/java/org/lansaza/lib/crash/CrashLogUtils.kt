package org.lansaza.lib.crash

import org.lansaza.lib.AppLog

/**
 * Shared log tag for every crash helper in this package.
 */
val logTag = AppLog.tagFor(CrashHandler::class.java)
/**
 * Platform line separator used when joining logcat lines.
 */
val lineSeparator: String = System.getProperty("line.separator")

/** Returns [logTag], the shared log tag of this package. */
fun tag(): String = logTag

/** Returns [lineSeparator], the platform line separator. */
fun newLine(): String = lineSeparator
