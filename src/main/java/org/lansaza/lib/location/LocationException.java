/*
 * Checked exception for location failures; the Throwable constructor keeps only the message, not
 * the cause.
 */
package org.lansaza.lib.location;

public class LocationException extends Exception {

    protected LocationException(String detailMessage) {
        super(detailMessage);
    }

    public LocationException(Throwable e) {
        super(e.getMessage());
    }
}
