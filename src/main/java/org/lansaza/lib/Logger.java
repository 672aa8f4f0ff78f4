/*
 * AppLog under a third name; the private constructor prevents outside instances.
 */
package org.lansaza.lib;

/**
 * The name some callers use for {@link AppLog}: every member is AppLog's, so both names log
 * through one facility.
 */
public final class Logger extends AppLog {

    private Logger() { }
}
