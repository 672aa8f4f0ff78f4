package org.lansaza.lib.editor;

/**
 * An editor page that handles the back key itself before the editor goes back from it.
 */
public interface EditorCallbacks {

    /**
     * Returns true when the page used the back press, so the editor stays on it.
     */
    boolean onBackPressed();
}
