package org.lansaza.lib.content.source

import android.content.Context

/**
 * The source a request falls back to when it has no uri: always available, never remote, never
 * changing; [fetch] gives its placeholder content.
 */
abstract class EmptySource<T>(key: String) : ContentSource<T>(key) {

    override fun getSize(context: Context): Long = 0

    override val isRemote: Boolean
        get() = false

    override fun isAvailable(context: Context): Boolean = true

    override fun hasCache(context: Context): Boolean = false
}
