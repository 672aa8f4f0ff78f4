package options

import androidx.annotation.DrawableRes

/**
 * An option of a module that the editor shows as a tile: its [title] and, when it has one, its
 * [icon].
 */
data class PresetModuleOption(
    val title: CharSequence,
    @DrawableRes val icon: Int? = null,
)
