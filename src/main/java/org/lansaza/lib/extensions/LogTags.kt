/*
 * Log tag helpers over AppLog. Every tag form (property, receiver function, logTag(obj) or
 * logger()) goes through LogTags.logTag, which climbs from anonymous and companion classes up to a
 * named class. The lambda forms of logd, and logCoroutine, check isDebugEnabled before building
 * text.
 */
@file:JvmName("LogTagsKt")

package org.lansaza.lib.extensions

import android.util.Log
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import org.lansaza.lib.AppLog

/**
 * Log tags named after the class of an object, for the Kotlin code that logs through [AppLog].
 * Callers name it [logTag] in every shape: the property, the receiver function and logTag(obj).
 */
object LogTags {

    /**
     * The log tag of [obj]: [AppLog.tagFor] of its class. A Class gives its own tag; a companion
     * object or an anonymous/local class gives the tag of the class around it.
     */
    @JvmStatic
    fun logTag(obj: Any): String {
        // A Class argument is used as is, so logTag(Foo::class.java) tags as Foo, not as Class.
        var cls: Class<*> = obj as? Class<*> ?: obj.javaClass
        // Anonymous classes have an empty simple name and companions are named Companion. The loop
        // climbs outward, so Outer.Companion gives Outer, and it stops at a class with no
        // enclosing class.
        while ((cls.simpleName.isEmpty() || cls.simpleName == "Companion") && cls.enclosingClass != null) {
            cls = cls.enclosingClass
        }
        return AppLog.tagFor(cls)
    }

    /**
     * Logs, at debug level under the tag of [scope], the coroutine context and thread that run it.
     */
    @JvmStatic
    fun logCoroutine(scope: CoroutineScope) {
        // Skips building the context's text when debug logging is off.
        if (AppLog.isDebugEnabled()) {
            AppLog.log(
                Log.DEBUG, logTag(scope),
                "Running ${scope.coroutineContext} on ${Thread.currentThread().name}", null
            )
        }
    }
}

/** The log tag of this object ([LogTags.logTag]). */
val Any.logTag: String
    /**
     * Java sees this getter as logTagOf, keeping it apart from the receiver function and from
     * logTag(obj).
     */
    @JvmName("logTagOf") get() = LogTags.logTag(this)

/** The log tag of this object ([LogTags.logTag]). */
@JvmName("logTagOfReceiver")
fun Any.logTag(): String = LogTags.logTag(this)

/** The log tag of [obj] ([LogTags.logTag]). */
fun logTag(obj: Any): String = LogTags.logTag(obj)

/**
 * The log tag of this coroutine scope: its [CoroutineName] when it has one, else the tag of its
 * class.
 */
val CoroutineScope.scopeTag: String
    get() = coroutineContext[CoroutineName]?.name ?: LogTags.logTag(this)

/** A logger that writes under the tag of this object. */
fun Any.logger(): TagLogger = TagLogger(LogTags.logTag(this))

/** Writes log lines under one [tag]. */
class TagLogger(val tag: String) {
    /** Logs [message] at debug level. */
    fun d(message: String) = tag.logd(message)
}

/**
 * Logs the message at debug level with this string as the tag. The message is built only when
 * debug logging is on.
 */
inline fun String.logd(message: () -> String) {
    // Being inline, the lambda runs only after the check, so no message text is built when debug
    // logging is off.
    if (AppLog.isDebugEnabled()) AppLog.log(Log.DEBUG, this, message(), null)
}

/** Logs [message] at debug level with this string as the tag. */
fun String.logd(message: String) {
    // There is no isDebugEnabled check here; the text is already built by the caller.
    AppLog.log(Log.DEBUG, this, message, null)
}

/**
 * Logs the message at debug level under the tag of this object. The message is built only when
 * debug logging is on.
 */
inline fun Any.logd(message: () -> String) {
    if (AppLog.isDebugEnabled()) AppLog.log(Log.DEBUG, LogTags.logTag(this), message(), null)
}

/** Logs a warning under the tag of this object; [message] defaults to the calling place. */
fun Any.logw(message: String? = null) {
    // With no message, the warning names the call site by appending AppLog.callerInfo to a fixed
    // prefix.
    AppLog.warn(LogTags.logTag(this), message ?: "Unexpected failure${AppLog.callerInfo()}")
}

/** Logs a warning with its cause under the tag of this object. */
fun Any.logwc(message: String, error: Throwable) {
    AppLog.warnWithCause(LogTags.logTag(this), message, error)
}
