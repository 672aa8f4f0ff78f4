package org.lansaza.lib.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The Gson instance shared by the app's JSON helpers (see JsonExtensions.kt).
 */
object GsonUtils {

    /** The shared Gson; special floating point values (NaN, Infinity) are written as-is. */
    @JvmStatic
    val gson: Gson = GsonBuilder().serializeSpecialFloatingPointValues().create()

    /** The shared [gson]. */
    @JvmStatic
    fun get(): Gson = gson
}

/** Another name of [GsonUtils]. */
typealias GsonHolder = GsonUtils
