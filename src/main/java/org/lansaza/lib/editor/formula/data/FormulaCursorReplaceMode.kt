package org.lansaza.lib.editor.formula.data

/**
 * Determines how/where formula should be replaced
 */
enum class FormulaCursorReplaceMode {

    /**
     * Appends a full function
     */
    APPEND_FULL_FUNCTION,

    /**
     * Appends an empty function
     */
    APPEND_EMPTY_FUNCTION,

    /**
     * Replaces current function
     */
    REPLACE_FUNCTION,

    /**
     * Replaces current param
     */
    REPLACE_PARAM
}
