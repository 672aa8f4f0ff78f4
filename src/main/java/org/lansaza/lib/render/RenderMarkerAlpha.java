/*
 * Declares a final class with no declared members, so it carries no state or behavior.
 */
package org.lansaza.lib.render;

public final class RenderMarkerAlpha {
}
