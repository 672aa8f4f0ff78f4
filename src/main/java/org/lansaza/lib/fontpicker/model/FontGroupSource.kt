/*
 * Tells where a FontGroup came from; its name enters the search key.
 */
package org.lansaza.lib.fontpicker.model

enum class FontGroupSource {
    LOCAL,
    SYSTEM,
    PRESET,
    GOOGLE,
}
