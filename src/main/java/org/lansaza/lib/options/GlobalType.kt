package org.lansaza.lib.options

import android.content.Context
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.typeface.IIcon
import annotations.LegacyOption
import org.lansaza.lib.utils.Labeled

/**
 * The type of value the global variable can represent.
 */
enum class GlobalType : Labeled {

    /**
     * A color: #AARRGGBB
     */
    COLOR,

    /**
     * A number (integer)
     */
    NUMBER,

    /**
     * A boolean value (ON / OFF)
     */
    SWITCH,

    /**
     * A list of choices.
     */
    LIST,

    /**
     * A font, identifiable by its name.
     */
    FONT,

    /**
     * A text.
     */
    TEXT,

    /**
     * A bitmap.
     */
    BITMAP,

    /**
     * A folder.
     */
    FOLDER,

    /**
     * A secret text, not exposed to user on output
     */
    SECRET,

    /**
     * Align and vertical align anchor values.
     */
    @LegacyOption
    ANCHORMODE;

    /**
     * Exhaustive when with no else, so every type, legacy ANCHORMODE included, must have an icon.
     */
    val icon: IIcon
        get() = when (this) {
            COLOR -> CommunityMaterial.Icon.cmd_palette
            NUMBER -> CommunityMaterial.Icon.cmd_sort_numeric
            SWITCH -> CommunityMaterial.Icon.cmd_toggle_switch_off
            LIST -> CommunityMaterial.Icon.cmd_format_list_bulleted_type
            FONT -> CommunityMaterial.Icon.cmd_format_font
            TEXT -> CommunityMaterial.Icon.cmd_format_text
            BITMAP -> CommunityMaterial.Icon.cmd_file_image
            FOLDER -> CommunityMaterial.Icon.cmd_folder
            SECRET -> CommunityMaterial.Icon.cmd_key
            ANCHORMODE -> CommunityMaterial.Icon.cmd_magnet
        }

    /**
     * Gets if this global type supports expressions.
     *
     * @return `true` if this type supports expressions.
     */
    fun expressionSupported(): Boolean = this == LIST || this == TEXT

    /**
     * Override only delegates to the Labeled default.
     */
    override fun label(context: Context): String {
        return super.label(context)
    }
}
