package org.lansaza.lib.editor.formula.model

import org.lansaza.lib.editor.formula.data.FormulaCursorReplaceMode

/**
 * Receives the picks made in the formula editor's example list.
 */
interface FormulaExampleCallback {

    /**
     * A function was picked to show its examples; null goes back to the whole function list.
     */
    fun onFunctionSelected(name: String?)

    /**
     * An example was picked: its formula, and how it goes into the formula being edited.
     */
    fun onExampleSelected(format: String, mode: FormulaCursorReplaceMode)
}
