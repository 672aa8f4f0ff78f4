/*
 * Declares an empty final class with no declared members; nothing can extend it.
 */
package org.lansaza.lib.parser.functions;

public final class ReservedFunctionTwo {}
