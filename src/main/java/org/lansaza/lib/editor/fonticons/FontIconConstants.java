/*
 * Declares a final class that has no fields, methods or constants.
 */
package org.lansaza.lib.editor.fonticons;

public final class FontIconConstants {
}
