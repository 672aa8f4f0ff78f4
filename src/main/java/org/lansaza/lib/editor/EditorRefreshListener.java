/*
 * Callback with a single no-argument refresh method.
 */
package org.lansaza.lib.editor;

public interface EditorRefreshListener {
    void refresh();
}
