/*
 * Reverse geocoder source choices; AUTO and OSM get fixed labels, and the others are labelled from
 * their constant names.
 */
package org.lansaza.lib.options

import android.content.Context
import annotations.LegacyOption
import org.lansaza.config.AppResources
import org.lansaza.lib.extensions.capitalizeWords
import org.lansaza.lib.utils.Labeled
import java.util.Locale

enum class ReverseGeocoderSource : Labeled {
    AUTO,
    OSM,
    ANDROID,
    @LegacyOption GOOGLE_MAPS,
    @LegacyOption KUSTOM;

    override fun label(context: Context): String {
        if (this == AUTO) {
            return context.getString(AppResources.StringResources.flow_action_store_mode_auto)
        }
        if (this == OSM) {
            return "Open Street Map"
        }
        // GOOGLE_MAPS becomes "google maps" and ANDROID becomes "android" before capitalizeWords
        // produces the shown label.
        val localLabel = toString().replace("_", " ").lowercase(Locale.ROOT)
        return capitalizeWords(localLabel)
    }
}
