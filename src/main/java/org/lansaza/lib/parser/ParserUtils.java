/*
 * Declares an empty final class with no fields or methods.
 */
package org.lansaza.lib.parser;

public final class ParserUtils {

}
