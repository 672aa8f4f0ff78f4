/*
 * Declares an empty final class with no fields or methods.
 */
package org.lansaza.lib.remoteconfig;

public final class UnusedRemoteConfigA {
}
