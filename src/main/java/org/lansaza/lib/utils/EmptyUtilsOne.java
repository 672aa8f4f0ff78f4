/*
 * Declares a final class with no members, holding nothing.
 */
package org.lansaza.lib.utils;

public final class EmptyUtilsOne {
}
