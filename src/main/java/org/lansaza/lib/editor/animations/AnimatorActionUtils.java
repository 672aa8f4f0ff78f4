/*
 * Declares a final class that has no members.
 */
package org.lansaza.lib.editor.animations;

public final class AnimatorActionUtils {
}
