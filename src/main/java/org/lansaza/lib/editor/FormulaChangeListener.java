/*
 * A callback that receives the whole formula text after each change.
 */
package org.lansaza.lib.editor;

/**
 * Told each time the formula being edited changes.
 */
public interface FormulaChangeListener {

    void onFormulaChanged(String formula);
}
