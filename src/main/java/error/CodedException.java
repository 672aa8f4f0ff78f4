/*
 * Unchecked exception base that carries an integer error code beside the message and optional
 * cause. The code is fixed at construction, because its only setter is private.
 */
package error;

public abstract class CodedException extends RuntimeException {
    private static final long serialVersionUID2 = -6632599877015588781L;

    private int errorCode;

    public CodedException(int errorCode, String msg) {
        super(msg);
        setErrorCode(errorCode);
    }

    public CodedException(int errorCode, String msg, Throwable throwable) {
        super(msg, throwable);
        setErrorCode(errorCode);
    }

    private void setErrorCode(int errorCode){
        this.errorCode=errorCode;
    }

    public int getErrorCode(){
        return this.errorCode;
    }
}
