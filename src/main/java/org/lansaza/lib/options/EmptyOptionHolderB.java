/*
 * An empty final class with no declared fields or methods.
 */
package org.lansaza.lib.options;

public final class EmptyOptionHolderB {}
