/*
 * Two string code constants shared by anything using this interface.
 */
package app.state;

public interface StatusCodes {

    String CODE_FIRST = "48";
    String CODE_SECOND = "49";
}
