/*
 * Match modes for filtering a loader list, each giving a display label through Labeled: favourites
 * and recent use their own strings, and every feature entry borrows the label of the
 * PresetFeatureEnum constant with its name.
 */
package org.lansaza.lib.loader.options

import android.content.Context
import loaderres.R
import org.lansaza.lib.extensions.toEnum
import org.lansaza.lib.loader.data.PresetFeatureEnum
import org.lansaza.lib.utils.Labeled

enum class LoaderListMatchMode : Labeled {
    FAVES,
    RECENT,

    /**
     * label() finds these in PresetFeatureEnum by their name string, so renaming one here without
     * renaming it there breaks that lookup.
     */
    FEATURE_LOCATION,
    FEATURE_WEATHER,
    FEATURE_CALENDAR,
    FEATURE_MUSIC,
    FEATURE_FITNESS,
    FEATURE_TRAFFIC,
    FEATURE_AIR_QUALITY;

    override fun label(context: Context): String {
        return when (this) {
            FAVES -> context.getString(R.string.action_faves)
            RECENT -> context.getString(R.string.action_recently_used)
            // Feature entries share their names with PresetFeatureEnum
            else -> toString().toEnum(PresetFeatureEnum::class).label(context)
        }
    }
}
