/*
 * Checked exception whose message always starts with "preset: ".
 */
package org.lansaza.lib.render;

public class PresetException extends Exception {
    public PresetException(String message) {
        super("preset: " + message);
    }
}
