/*
 * Concrete CodedException that passes its error code, message and optional cause straight to the
 * base class.
 */
package error;

public class ServiceException extends CodedException{
    private static final long serialVersionUID2 = -856689149107230903L;

    public ServiceException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public ServiceException(int errorCode, String msg, Throwable throwable) {
        super(errorCode, msg, throwable);
    }
}
