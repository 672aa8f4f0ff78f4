/*
 * An empty final class with no members.
 */
package org.lansaza.lib.editor.dialogs;

public final class EditorDialogs {
}
