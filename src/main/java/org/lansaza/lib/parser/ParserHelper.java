/*
 * Declares a final class with an empty body, holding no state.
 */
package org.lansaza.lib.parser;

public final class ParserHelper {
}
