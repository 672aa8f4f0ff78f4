package org.lansaza.watch

import java.util.Locale

/**
 * The fields of a watch complication a preset can read: short and long text, title, icon, the
 * range value with its minimum and maximum, and the small and large images.
 */
enum class WatchComplicationType {
    STEXT,
    LTEXT,
    TITLE,
    ICON,
    RVAL,
    RMIN,
    RMAX,
    SIMG,
    LIMG,

    /** The complication's own number (as given to the function). */
    ID;

    /** Returns the key formulas and content uris name this field with: the lower-case name. */
    fun toKey(): String = name.lowercase(Locale.ROOT)
}
