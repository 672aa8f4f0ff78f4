/*
 * Declares an empty final class with no fields or methods.
 */
package org.lansaza.lib.editor.dialogs;

public final class PlaceholderDialogTwo {
}
