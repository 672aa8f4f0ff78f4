/*
 * An empty final class with no members.
 */
package org.lansaza.lib.utils;

public final class ReservedUtils {

}
