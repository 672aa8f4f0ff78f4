/*
 * Lists the kinds of module setting and sorts each into internal or primitive by its constant
 * name.
 */
package org.lansaza.lib.render.spec.model

enum class ModuleSettingType {
    INTERNAL_HIDDEN,
    INTERNAL_MODULE_LIST,
    INTERNAL_EVENT_LIST,
    INTERNAL_GLOBAL_LIST,
    INTERNAL_FLOW_LIST,
    INTERNAL_ANIMATION_LIST,
    INTERNAL_PROPERTY,
    NUMBER,
    SWITCH,
    PROGRESS,
    COLOR,
    COLOR_GRADIENT,
    OPTION,
    OPTION_SET,
    TEXT_FORMULA,
    URI_MOVIE,
    URI_BITMAP,
    URI_VECTOR,
    URI_FONT,
    URI_ICON_SET,
    FONT_ICON,
    TIME_ZONE,
    FOLDER;

    /**
     * Reads the constant's name, so any value whose name starts with INTERNAL is internal, and
     * isPrimitive is exactly its negation.
     */
    fun isInternal() = toString().startsWith("INTERNAL")
    fun isPrimitive() = !isInternal()
}
