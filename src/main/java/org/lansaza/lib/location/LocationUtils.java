/*
 * Declares a final class with no members beyond its implicit constructor.
 */
package org.lansaza.lib.location;

public final class LocationUtils {
}
