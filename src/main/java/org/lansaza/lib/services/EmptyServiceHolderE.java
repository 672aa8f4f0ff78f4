/*
 * Declares an empty final class with no fields or methods.
 */
package org.lansaza.lib.services;

public final class EmptyServiceHolderE {}
