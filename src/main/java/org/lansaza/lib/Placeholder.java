/*
 * Declares an empty, final class that has no declared members.
 */
package org.lansaza.lib;

public final class Placeholder {
}
