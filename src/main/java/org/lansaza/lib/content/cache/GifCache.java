/*
 * Declares an empty final class with no fields or methods; it cannot be subclassed.
 */
package org.lansaza.lib.content.cache;

public final class GifCache {}
