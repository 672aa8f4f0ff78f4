/*
 * AppContext under another name; the private constructor prevents outside instances.
 */
package org.lansaza.lib;

/**
 * The name some callers use for {@link AppContext}: every member is AppContext's, so both names
 * answer from one place.
 */
public final class KEnv extends AppContext {

    private KEnv() { }
}
