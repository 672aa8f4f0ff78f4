/*
 * Logging contract with four severity levels, each taking a tag and a message.
 */
package app.logging;

public interface AppLogger {

    void debug(String tag, String message);

    void info(String tag, String message);

    void warning(String tag, String message);

    void error(String tag, String message);
}
