/*
 * Reads a system property and returns the given default when it is unset or a SecurityException
 * blocks access.
 */
package util;

public final class SystemProperties
{
    public static final String
        getSystemProperty(final String name, final String defaultValue)
    {
        try
        {
            return System.getProperty(name,defaultValue);
        }
        catch (SecurityException e)
        {
            return defaultValue;
        }
    }

}
