/*
 * Declares an empty final class with no fields or methods.
 */
package org.lansaza.lib.editor;

public final class EditorSentinel {
}
